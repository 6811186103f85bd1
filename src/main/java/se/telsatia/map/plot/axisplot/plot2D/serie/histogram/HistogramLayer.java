package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractSerieLayer;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;
import se.telsatia.map.plot.axisplot.settings.ComboBoxColor;

/** The objects of a histogram, counted by their value of the variable in box 0, coloured by box 3. */
public class HistogramLayer extends AbstractSerieLayer {

  public HistogramLayer(AbstractAxisPlot plot, PlotInit init, RandomInputStream in, MapProperty prop, int index) {
    super(plot, init, in, prop, index);
    ComboBoxColor color = new ComboBoxColor();
    color.addActionListener(e -> plot.repaintPlot((byte) 7));
    settingsBoxMap.put((byte) 3, color);
  }

  /** The index of the variable counted. */
  public int getAxisIndex() {
    return ((ComboBoxAxis) settingsBoxMap.get((byte) 0)).getAxisIndex();
  }
}
