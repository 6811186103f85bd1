package se.telsatia.map.plot.axisplot;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.DataTreeInterface;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.plot.PlotInit;

/**
 * A plot as a node of the data tree and the content of a plot window: it holds the plot itself
 * (floatPlotWindow). It is saved with save and read back by read, through the stream constructors
 * of the plot classes.
 */
public abstract class AbstractPlotBaseWindow extends JPanel implements DataTreeInterface {
	protected AbstractAxisPlot floatPlotWindow;
	private PlotInit plotInit;
	private Plot_GUI plotGUI;
	private DataTreeInterface parent;
	private byte selectionType;

	public AbstractPlotBaseWindow(Plot_GUI plotGUI, PlotInit plotInit) {
		super(new BorderLayout());
		this.plotGUI = plotGUI;
		this.plotInit = plotInit;
	}

	/** Reads the plot that save wrote; prop holds the names of the classes. */
	public AbstractPlotBaseWindow(RandomInputStream in, MapProperty prop) throws IOException {
		super(new BorderLayout());
		try {
			floatPlotWindow = (AbstractAxisPlot) Class.forName(prop.getPropertyString("window", ""))
					.getConstructor(RandomInputStream.class, MapProperty.class).newInstance(in, in.readProperties());
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot read the plot", e.getCause() == null ? e : e.getCause());
		}
		plotInit = floatPlotWindow.getPlotInit();
		addWindow(floatPlotWindow, 0, 4);
	}

	/** Writes the plot: the class names, the plot's properties and its content. */
	public void save(RandomOutputStream out) throws IOException {
		out.writePropertyString("base", getClass().getName());
		out.writePropertyString("window", floatPlotWindow.getClass().getName());
		out.endProperties();
		floatPlotWindow.SaveProperty(out);
		out.endProperties();
		floatPlotWindow.saveContent(out);
	}

	/** Reads a plot that save wrote. */
	public static AbstractPlotBaseWindow read(RandomInputStream in) throws IOException {
		MapProperty prop = in.readProperties();
		try {
			return (AbstractPlotBaseWindow) Class.forName(prop.getPropertyString("base", ""))
					.getConstructor(RandomInputStream.class, MapProperty.class).newInstance(in, prop);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot read the plot", e.getCause() == null ? e : e.getCause());
		}
	}

	/** Shows the plot in this window. */
	public void addWindow(AbstractAxisPlot window, int index, int position) {
		window.setParentBaseWindow(this);
		add(window, BorderLayout.CENTER);
	}

	/** Makes plot the one this window shows, with the title of init. */
	protected void setPlot(AbstractAxisPlot plot, PlotInit init) {
		floatPlotWindow = plot;
		addWindow(plot, 0, 4);
		plot.setTitle(init.title);
	}

	protected abstract String getDefaultTitle();

	protected abstract String getHelpID();

	public AbstractAxisPlot getFloatPlotWindow() {
		return floatPlotWindow;
	}

	public PlotInit getPlotInit() {
		return plotInit;
	}

	public Plot_GUI getPlot_GUI() {
		return plotGUI;
	}

	public void setPlot_GUI(Plot_GUI plotGUI) {
		this.plotGUI = plotGUI;
	}

	/** True when a selection here is passed on to the other plots. */
	public boolean hasInteractivity() {
		return true;
	}

	/** What a selection passes on: 0 the selected objects, 2 the others, 3 nothing, else all. */
	public byte getSelectionType() {
		return selectionType;
	}

	@Override
	public DataTreeInterface getTreeParent() {
		return parent;
	}

	@Override
	public void setTreeParent(DataTreeInterface parent) {
		this.parent = parent;
	}

	@Override
	public boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC) {
		m.add(Project_GUI.item("Show", () -> gui.showPlot(this)));
		m.add(Project_GUI.item("Remove", () -> gui.removeNode(this)));
		return true;
	}

	@Override
	public String toString() {
		String title = floatPlotWindow == null ? null : floatPlotWindow.getTitle();
		return title == null || title.isEmpty() ? getDefaultTitle() : title;
	}
}
