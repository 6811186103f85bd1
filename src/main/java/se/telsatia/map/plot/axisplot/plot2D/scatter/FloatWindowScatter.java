package se.telsatia.map.plot.axisplot.plot2D.scatter;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;

/** The base of scatter plots, whose objects are dots at their values of two variables. */
public abstract class FloatWindowScatter extends FloatWindowPlot2D {

  /**
   * The value of object fileIndex for variable typeIndex of the matrix, whose objects are its rows
   * when origObject, else its columns. Type 0 is the value itself.
   */
  public static double getLeafValueOrigIndex(int fileIndex, AbstractDataMatrix matrix, int type, int typeIndex,
      boolean origObject) {
    return origObject ? matrix.getValue(fileIndex, typeIndex) : matrix.getValue(typeIndex, fileIndex);
  }

  public FloatWindowScatter(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
    super(plot, init, x, y, width, height);
  }

  public FloatWindowScatter(RandomInputStream in, MapProperty property) throws IOException {
    super(in, property);
  }
}
