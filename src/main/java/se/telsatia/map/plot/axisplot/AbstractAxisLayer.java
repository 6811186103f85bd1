package se.telsatia.map.plot.axisplot;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.datainfo.Description;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;

/**
 * The objects of one data matrix in a plot: one root leaf per object, drawn in the layer's colour.
 * Settings boxes, keyed by number (0 for x or the only value, 1 for y, 3 for colouring), choose
 * what the axes show. A sub-layer is drawn on top of the main layers and has no objects of its own.
 */
public abstract class AbstractAxisLayer {
	private static final Color[] COLORS = { new Color(0, 90, 200), new Color(220, 60, 40), new Color(40, 160, 60),
			new Color(230, 150, 0), new Color(130, 60, 180), new Color(0, 160, 170) };
	protected final AbstractAxisPlot plot;
	protected final PlotInit plotInit;
	protected final Map<Byte, AbstractPlotSettingsBox> settingsBoxMap = new LinkedHashMap<>();
	protected final List<ZoneLeaf> rootList = new ArrayList<>();
	private final Color color;
	private boolean visible = true;
	private final Font descriptionFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

	/** A layer of plotInit's matrix; with a stream, its settings are read from prop. */
	public AbstractAxisLayer(AbstractAxisPlot plot, PlotInit plotInit, RandomInputStream in, MapProperty prop,
			int colorIndex) {
		this.plot = plot;
		this.plotInit = plotInit;
		color = COLORS[Math.floorMod(colorIndex, COLORS.length)];
		AbstractDataMatrix matrix = plotInit.getMatrix();
		if (matrix != null) {
			settingsBoxMap.put((byte) 0, new ComboBoxAxis(matrix, plotInit.rowPrimary, 0));
			settingsBoxMap.put((byte) 1, new ComboBoxAxis(matrix, plotInit.rowPrimary, 1));
			createLeaves();
		}
		if (prop != null) {
			loadProperty(prop);
		}
		for (AbstractPlotSettingsBox box : settingsBoxMap.values()) {
			box.addActionListener(e -> plot.modelUpdated());
		}
	}

	/** Applies what saveProperty wrote: the choice of each settings box. */
	public void loadProperty(MapProperty prop) {
		visible = prop.getPropertyBoolean("visible", true);
		for (Map.Entry<Byte, AbstractPlotSettingsBox> box : settingsBoxMap.entrySet()) {
			int index = prop.getPropertyInt("box" + box.getKey(), box.getValue().getSelectedIndex());
			if (index < box.getValue().getItemCount()) {
				box.getValue().setSelectedIndex(index);
			}
		}
	}

	/** One root leaf per object. */
	protected void createLeaves() {
		for (int i = 0; i < getNrObjects(); i++) {
			rootList.add(new ZoneLeaf(color, (byte) 0, i, 0, this));
		}
	}

	public void saveProperty(RandomOutputStream out) throws IOException {
		out.writePropertyBoolean("visible", visible);
		for (Map.Entry<Byte, AbstractPlotSettingsBox> box : settingsBoxMap.entrySet()) {
			out.writePropertyInt("box" + box.getKey(), box.getValue().getSelectedIndex());
		}
	}

	public AbstractDataMatrix getMatrix() {
		return plotInit.getMatrix();
	}

	/** The value of object primary on an axis, from the axis' settings box. */
	public double getValue(int primary, int secondary, byte axis) {
		AbstractPlotSettingsBox box = settingsBoxMap.get(axis);
		return box instanceof ComboBoxAxis ? ((ComboBoxAxis) box).getValue(primary) : Double.NaN;
	}

	public Map<Byte, AbstractPlotSettingsBox> getSettingsBoxMap() {
		return settingsBoxMap;
	}

	public Color getColor() {
		return color;
	}

	/** Number of objects: matrix rows, or columns when the objects are columns. */
	public int getNrObjects() {
		AbstractDataMatrix matrix = getMatrix();
		return matrix == null ? 0 : plotInit.rowPrimary ? matrix.getRowCount() : matrix.getColumnCount();
	}

	public int getNrVisibleObjects() {
		int count = 0;
		for (ZoneLeaf leaf : rootList) {
			if (leaf.isVisibleAndNotMissing()) {
				count++;
			}
		}
		return count;
	}

	/** The data index of each object, in leaf order. */
	public int[] getPrimaryIndexArray() {
		int[] indices = new int[rootList.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = rootList.get(i).getPrimaryIndex();
		}
		return indices;
	}

	public List<ZoneLeaf> getRootList() {
		return rootList;
	}

	public Iterator<ZoneLeaf> getRootIterator() {
		return rootList.iterator();
	}

	/** Prepares the layer for a pass over its leaves; endCalculations ends the pass. */
	public void beginCalculations() {
	}

	public void endCalculations() {
	}

	public boolean isLayerReady() {
		return getMatrix() != null;
	}

	public boolean isLayerVisible() {
		return visible;
	}

	public boolean isSubLayer() {
		return false;
	}

	public Font getDescriptionFont() {
		return descriptionFont;
	}

	/** The description columns of the objects: their names. */
	public int getDescriptionCount() {
		Description description = objectDescription((byte) 0);
		return description == null ? 1 : description.getColumnCount();
	}

	public String getDescriptionTitle(int index) {
		Description description = objectDescription((byte) 0);
		return description == null ? "Object" : description.getColumnName(index);
	}

	/**
	 * Description column index of data index, of the objects (direction 0) or of the variables
	 * (direction 1).
	 */
	public String getDescription(int index, byte direction, int dataIndex) {
		Description description = objectDescription(direction);
		if (description == null || description.getValue(dataIndex, index) == null) {
			return String.valueOf(dataIndex + 1);
		}
		return String.valueOf(description.getValue(dataIndex, index));
	}

	public String getDescription(int index, ZoneLeaf leaf) {
		return getDescription(index, (byte) 0, leaf.getPrimaryIndex());
	}

	private Description objectDescription(byte direction) {
		AbstractDataMatrix matrix = getMatrix();
		if (matrix == null) {
			return null;
		}
		boolean rows = (direction == 0) == plotInit.rowPrimary;
		return rows ? matrix.getRowDescription() : matrix.getColumnDescription();
	}

	/** The object's name, shown beside it; null for none. */
	public String getLabel(ZoneLeaf leaf) {
		return null;
	}

	/** A line about the object under the mouse: its name. */
	public String getComment(ZoneLeaf leaf) {
		return getComment(leaf, "\n");
	}

	public String getComment(ZoneLeaf leaf, String lineBreak) {
		return getDescription(0, (byte) 0, leaf.getPrimaryIndex());
	}

	@Override
	public String toString() {
		return String.valueOf(plotInit.getDataTreeInterface());
	}
}
