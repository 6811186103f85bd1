package se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box;

import java.awt.Point;
import java.io.IOException;

import javax.swing.JPopupMenu;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.DataTreeInterface;
import se.telsatia.map.datasetcontainer.matrix.ModelMatrix;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.model.AbstractModel;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;

/**
 * The Class Box2D.
 */
@SuppressWarnings("serial")
public class Box2D extends AbstractPlotBaseWindow {


	/**
	 * Instantiates a new box2 d.
	 *
	 * @param plotGUI the plot gui
	 * @param pInit    the pInit
	 */
	public Box2D(Plot_GUI plotGUI, PlotInit pInit) {

		super(plotGUI, pInit);
		try {
			FloatWindowBox box = new FloatWindowBox(this, pInit, 0.1, 0.1, 0.9, 0.9);
			floatPlotWindow = box;
			addWindow(box, 0, 4);

			box.setTitle(pInit.title);
			box.setLabel((byte) 1, pInit.axisLabels[1]);
			// Unlike Pie2D, an empty series label is kept as it is.
			box.setLabel((byte) 0, pInit.axisLabels[0]);
		}
		catch (Exception e) {
			ErrorHandler.logAndShowEvinceErrorDialogForException(e);
		}

	}

	/**
	 * Instantiates a new box2 d.
	 *
	 * @param ras  the input stream
	 * @param prop the MapProperty
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public Box2D(RandomInputStream ras, MapProperty prop) throws IOException {
		super(ras, prop);
	}

	/**
	 * Adds popup menu items.
	 *
	 * @param gui   the Project_GUI
	 * @param dti   the DataTreeInterface
	 * @param point the Point
	 * @param m     the JPopupMenu
	 * @param isSPC the flag passed on to the superclass
	 * @return the result of the superclass
	 */
	@Override
	public boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC) {
		// The model's menu entries go in before the superclass entries. This happens only for a
		// ModelMatrix named R2X_cum or under the explained-variances container, and only when its
		// model is an AbstractModel.
		if (getPlotInit().getDataTreeInterface() != null) {
			if (getPlotInit().getDataTreeInterface() instanceof ModelMatrix) {
				ModelMatrix matrix = (ModelMatrix) getPlotInit().getDataTreeInterface();
				// This matches the matrix's text form, so renaming the matrix changes which box
				// plots get the model menu.
				if (matrix.toString().equals("R2X_cum") || isFromExplainedVariances()) {
					if (matrix.getModel() instanceof AbstractModel) {
						matrix.getModel().addToPopupMenu(null, m);
					}
				}
			}
		}
		return super.addToPopup(gui, dti, point, m, isSPC);

	}

	@Override
	public byte getTreeType() {
		return 16;
	}

	@Override
	protected String getDefaultTitle() {
		return "Box";
	}

	/**
	 * is this from explained variances - used for popup menu
	 *
	 * @return true if Box2D is from explained variances
	 */
	private boolean isFromExplainedVariances() {
		PlotInit pi = getPlotInit();
		if (pi != null) {
			DataTreeInterface data = pi.getDataTreeInterface();
			if (data.getTreeParent() instanceof DataContainer) {
				DataContainer cont = (DataContainer)data.getTreeParent();
				// This compares the container's text rather than its type, so the name must match
				// exactly.
				if (String.valueOf(cont).equals("Explained variances"))
					return true;
			}
		}
		return false;
	}
	
	@Override
	protected String getHelpID() {
		return "evinceBox2d";
	}

}
