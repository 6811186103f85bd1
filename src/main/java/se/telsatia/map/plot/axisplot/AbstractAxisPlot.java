package se.telsatia.map.plot.axisplot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.interaction.InteractionArray;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.PlotMouseAdapter;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.rubberband.RubberbandFrihand;
import se.telsatia.map.plot.axisplot.rubberband.RubberbandNormal;
import se.telsatia.map.plot.axisplot.windows.PlotZone;

/**
 * A plot with axes: layers of objects (ZoneLeaf) drawn in zones, the main one being the plot
 * ground. Dragging the mouse selects objects (or zooms), the selection is passed on to the other
 * plots of the same data, and the plot can be saved and read again. Zones are painted in three
 * passes, by flag: 1 the plot, 2 the selection over it, 4 statistics; 0x20 turns clipping off.
 */
public abstract class AbstractAxisPlot extends JPanel implements PlotMouseAdapter {

	/** The selected objects, in the order they were selected. */
	public static class SelectionList extends ArrayList<ZoneLeaf> {
	}

	protected AbstractPlotBaseWindow plot;
	protected final PlotAxisLayerPanel plotAxisLayerPanel = new PlotAxisLayerPanel();
	protected SelectionList selectionList = new SelectionList();
	protected AbstractRubberband rubberband;
	protected Color selectionColor = new Color(255, 200, 0);
	protected final List<PlotZone> zones = new ArrayList<>();
	private final List<Integer> zonePositions = new ArrayList<>();
	private final List<ArrayList<AxisRange>> ranges = new ArrayList<>();
	private final Map<Integer, InteractionArray> interactionArrays = new HashMap<>();
	private final String[] labels = { "", "" };
	private PlotInit plotInit;
	private JComponent accessorPanel;
	private String title = "";
	private boolean dragging;
	private boolean created;
	private byte interactionFlag;

	/** A plot of init's data in the base window, at the given share of it. */
	public AbstractAxisPlot(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
		this.plot = plot;
		this.plotInit = init;
		setup();
		plotAxisLayerPanel.addLayer(createLayer(init, 0));
	}

	/** Reads a saved plot: its data, title, labels and layers. */
	public AbstractAxisPlot(RandomInputStream in, MapProperty property) throws IOException {
		MVmatrix matrix = MVmatrix.read(in);
		matrix.setName(property.getPropertyString("data", "Data"));
		plotInit = new PlotInit(matrix, property.getPropertyString("title", ""));
		plotInit.rowPrimary = property.getPropertyBoolean("rows", true);
		setup();
		setTitle(plotInit.title);
		labels[0] = property.getPropertyString("xlabel", "");
		labels[1] = property.getPropertyString("ylabel", "");
		int layers = property.getPropertyInt("layers", 1);
		for (int i = 0; i < layers; i++) {
			AbstractAxisLayer layer = createLayer(plotInit, i);
			layer.loadProperty(in.readProperties());
			plotAxisLayerPanel.addLayer(layer);
		}
	}

	private void setup() {
		ranges.add(new ArrayList<>(List.of(new AxisRange())));
		ranges.add(new ArrayList<>(List.of(new AxisRange())));
		setBackground(Color.white);
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
		addMouseListener(this);
		addMouseMotionListener(this);
		// A drag ends on release even where a plot handles the release itself.
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				dragging = false;
			}
		});
		rubberband = new RubberbandNormal(this);
		init();
	}

	/** Writes the plot so that the stream constructor reads it back. */
	public void SaveProperty(RandomOutputStream out) throws IOException {
		out.writePropertyString("data", String.valueOf(plotInit.getDataTreeInterface()));
		out.writePropertyString("title", title);
		out.writePropertyBoolean("rows", plotInit.rowPrimary);
		out.writePropertyString("xlabel", labels[0]);
		out.writePropertyString("ylabel", labels[1]);
		out.writePropertyInt("layers", plotAxisLayerPanel.getLayerCount());
	}

	/** Writes what SaveProperty's block is followed by: the data and the layers. */
	public void saveContent(RandomOutputStream out) throws IOException {
		MVmatrix.write(out, plotInit.getMatrix());
		for (int i = 0; i < plotAxisLayerPanel.getLayerCount(); i++) {
			plotAxisLayerPanel.getLayerAtIndex(i).saveProperty(out);
			out.endProperties();
		}
	}

	/** Adds the zones of the plot; the plot ground goes in position 4. */
	protected abstract void init();

	public abstract AbstractAxisLayer createLayer(PlotInit init, int index);

	/** The tree type of the plot window that shows this plot. */
	public abstract byte getTreeType();

	/** Text about the object at the data indices (see getLeafAtIndex), for the information window. */
	public abstract String getInfoAtIndex(AbstractAxisLayer layer, int primary, int secondary);

	/** HTML tool tip for the object, or null. */
	protected abstract String getToolTip(ZoneLeaf leaf);

	/** The plot's zone where the objects are drawn. */
	protected abstract PlotZone getPlotZone();

	public void addPlotZone(PlotZone zone, int position) {
		zones.add(zone);
		zonePositions.add(position);
	}

	public PlotInit getPlotInit() {
		return plotInit;
	}

	public AbstractPlotBaseWindow getParentBaseWindow() {
		return plot;
	}

	public void setParentBaseWindow(AbstractPlotBaseWindow plot) {
		this.plot = plot;
	}

	public void setAccessorPanel(JComponent accessorPanel) {
		this.accessorPanel = accessorPanel;
	}

	/** A panel with the first layer's settings boxes 0, 1... under the given names. */
	public JComponent createSettingsPanel(String... names) {
		JPanel panel = new JPanel(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.gridx = 0;
		c.anchor = java.awt.GridBagConstraints.NORTHWEST;
		c.insets = new java.awt.Insets(4, 6, 0, 6);
		for (byte i = 0; i < names.length; i++) {
			panel.add(new javax.swing.JLabel(names[i]), c);
			panel.add(getLayer(0).getSettingsBoxMap().get(i), c);
		}
		c.weighty = 1;
		panel.add(new JPanel(), c);
		return panel;
	}

	public JComponent getAccessorPanel() {
		return accessorPanel;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getTitle() {
		return title;
	}

	/** Sets the label of axis 0 (x) or 1 (y). */
	public void setLabel(byte axis, String label) {
		labels[axis] = label == null ? "" : label;
	}

	public String getLabel(int axis) {
		return labels[axis];
	}

	public AbstractAxisLayer getLayer(int index) {
		return plotAxisLayerPanel.getLayerAtIndex(index);
	}

	public SelectionList getSelectionList() {
		return selectionList;
	}

	// ---- ranges --------------------------------------------------------------------------------

	/** The range of an axis in one of the plot's rows of plots (-1 or a missing one gives the first). */
	public AxisRange getRange(int axis, int plotIndex) {
		ArrayList<AxisRange> list = ranges.get(axis);
		return list.get(plotIndex < 0 || plotIndex >= list.size() ? 0 : plotIndex);
	}

	public ArrayList<AxisRange> getRanges(int axis) {
		return ranges.get(axis);
	}

	/** The smallest and largest value of the visible objects on an axis. */
	public double[] getMinmax(int axis, int plotIndex) {
		double[] minmax = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (ZoneLeaf leaf : getShownLayerLeaves()) {
			double value = leaf.getValue((byte) axis);
			if (leaf.isVisible() && !Double.isNaN(value) && !Double.isInfinite(value)) {
				minmax[0] = Math.min(minmax[0], value);
				minmax[1] = Math.max(minmax[1], value);
			}
		}
		return minmax[0] > minmax[1] ? new double[] { 0, 1 } : minmax;
	}

	/** The objects of the ready, visible layers that are no sub layers. */
	protected List<ZoneLeaf> getShownLayerLeaves() {
		List<ZoneLeaf> leaves = new ArrayList<>();
		for (int i = 0; i < plotAxisLayerPanel.getLayerCount(); i++) {
			AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(i);
			if (!layer.isSubLayer() && layer.isLayerReady() && layer.isLayerVisible()) {
				leaves.addAll(layer.getRootList());
			}
		}
		return leaves;
	}

	/**
	 * Sets the axis' ticks; with recalculate the range is first set to the data's, with a margin
	 * of 5% unless fitted tight.
	 */
	public void calculateAxisTicks(int axis, boolean recalculate, boolean tight) {
		for (int i = 0; i < ranges.get(axis).size(); i++) {
			AxisRange range = ranges.get(axis).get(i);
			if (recalculate) {
				double[] minmax = getMinmax(axis, i);
				double margin = tight ? 0 : (minmax[1] - minmax[0]) * 0.05;
				range.setMinMax(minmax[0] - margin, minmax[1] + margin);
			}
			range.calculateTicks(8);
		}
	}

	/** Fits both axes to the data again and repaints. */
	public void calculateAndRepaintSetAxis(boolean x, boolean y) {
		calculateAxisTicks(0, x, false);
		calculateAxisTicks(1, y, false);
		repaintPlot((byte) 7);
	}

	/** Zooms around the data point (x, y) by a step: positive in, negative out. */
	public void zoomContinuous(double x, double y, double step, int plotIndex) {
		double factor = step > 0 ? 1 / (1 + step / 10) : 1 + -step / 10;
		AxisRange xr = getRange(0, plotIndex);
		AxisRange yr = getRange(1, plotIndex);
		xr.setMinMax(x - (x - xr.getMin()) * factor, x + (xr.getMax() - x) * factor);
		yr.setMinMax(y - (y - yr.getMin()) * factor, y + (yr.getMax() - y) * factor);
	}

	// ---- painting ------------------------------------------------------------------------------

	/** Lays the zones out and prepares painting, such as fonts; scale is the text scale. */
	protected void preparePaint(Graphics2D g, double scale) {
		layoutZones();
	}

	@Override
	public void doLayout() {
		super.doLayout();
		layoutZones();
	}

	private void layoutZones() {
		int w = getWidth();
		int h = getHeight();
		int top = 0;
		int right = w;
		for (int i = 0; i < zones.size(); i++) {
			PlotZone zone = zones.get(i);
			if (zonePositions.get(i) == 0) {
				int zh = (int) (h * zone.getShare());
				zone.setPlotSize(0, top, w, zh);
				top += zh;
			} else if (zonePositions.get(i) == 3 && zone.isShown()) {
				int zw = Math.max(12, (int) (w * zone.getShare() * 0.2));
				right -= zw;
				zone.setPlotSize(right, top, zw, h - top);
			}
		}
		for (int i = 0; i < zones.size(); i++) {
			if (zonePositions.get(i) == 4) {
				zones.get(i).layout(0, top, right, h - top);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		preparePaint(g2, 1.0);
		for (byte flag : new byte[] { 1, 2, 4 }) {
			for (PlotZone zone : zones) {
				if (zone.isShown()) {
					Graphics2D zoneGraphics = (Graphics2D) g2.create();
					zone.paintZone(zoneGraphics, flag, 1.0);
					zoneGraphics.dispose();
				}
			}
		}
		if (dragging) {
			g2.setColor(Color.darkGray);
			rubberband.drawNext(g2);
		}
		g2.dispose();
	}

	/** Repaints; flag 2 alone is only the selection, but a Swing repaint draws all. */
	public void repaintPlot(byte flag) {
		repaint();
	}

	public void contentPaint(byte flag) {
		repaint();
	}

	// ---- selection -----------------------------------------------------------------------------

	/** Selects (or unselects and clears) the objects of the list, and passes it on when asked. */
	public void selectedItems(SelectionList list, boolean select, boolean doInteract) {
		for (ZoneLeaf leaf : list) {
			leaf.setSelected(select);
		}
		if (!select) {
			list.clear();
		}
		if (doInteract && plot != null && plot.hasInteractivity() && plot.getPlot_GUI() != null) {
			plot.getPlot_GUI().getProject_GUI().doInteraction(this);
		}
	}

	/** The objects in the screen rectangle, from the plot ground. */
	public LinkedList<ZoneLeaf> collectRectangleFromScreen(int x, int y, int width, int height, boolean onlyUnselected,
			byte rubberType) {
		return getPlotZone().collectRectangleFromScreen(x, y, width, height, onlyUnselected, rubberType);
	}

	/** Where the object is drawn on screen. */
	public abstract void translateToScreenInt(int[] coords, ZoneLeaf leaf);

	/** Drags select with the shape: a rectangle, or a free hand line when freehand. */
	public void setFreehandSelection(boolean freehand) {
		rubberband = freehand ? new RubberbandFrihand(this) : new RubberbandNormal(this);
	}

	/** True when a selection only takes objects inside the dragged shape, not just its box. */
	protected boolean mustBeBoundedInSelection() {
		return true;
	}

	/** True when the object is drawn inside the dragged shape. */
	protected boolean isInsideSelection(ZoneLeaf leaf) {
		int[] point = new int[2];
		translateToScreenInt(point, leaf);
		return rubberband.isInside(point[0], point[1]);
	}

	/** Selects the object nearest the point; plots without a nearest object do nothing. */
	public void selectNnearest(int x, int y) {
	}

	public int getSelectedObjectCount() {
		return selectionList.size();
	}

	/** Called when a selection is done, with the paint flag to repaint with. */
	protected void interactiveSelectionFinished(byte drawingMode) {
		repaintPlot(drawingMode);
	}

	/** True when the objects are lines through many points (ZoneArray), such as spectra. */
	protected boolean hasZoneArray() {
		return false;
	}

	/** The tag of the data objects the leaves stand for: a line is an object of the secondary tag. */
	private int getObjectTag() {
		return hasZoneArray() ? getSecondaryMatrixTag() : getPrimaryMatrixTag();
	}

	private int getObjectIndex(ZoneLeaf leaf) {
		return hasZoneArray() ? leaf.getSecondaryIndex() : leaf.getPrimaryIndex();
	}

	/** Applies a selection made in another plot of the same data: the marked objects. */
	public void applyInteraction(AbstractDataMatrix matrix, int tag, InteractionArray marked) {
		if (plotInit.getMatrix() != matrix || tag != getObjectTag()) {
			return;
		}
		selectedItems(selectionList, false, false);
		for (int i = 0; i < plotAxisLayerPanel.getLayerCount(); i++) {
			for (ZoneLeaf leaf : plotAxisLayerPanel.getLayerAtIndex(i).getRootList()) {
				if (marked.get(getObjectIndex(leaf))) {
					selectionList.add(leaf);
				}
			}
		}
		selectedItems(selectionList, true, false);
		interactiveSelectionFinished((byte) 7);
	}

	/** Fills the interaction arrays with this plot's selection; see getInteractionArray. */
	public void prepareInteraction() {
		interactionArrays.clear();
		InteractionArray marked = getInteractionArray(getInteractionRoot(getObjectTag()), getObjectTag(),
				getSize(getObjectTag()), getGroupID());
		for (ZoneLeaf leaf : selectionList) {
			if (leaf.isSelected()) {
				marked.set(getObjectIndex(leaf));
			}
		}
	}

	/** The arrays prepareInteraction filled, by matrix tag. */
	public Map<Integer, InteractionArray> getInteractionArrays() {
		return interactionArrays;
	}

	/** A new array of size marks for the tag's objects of root, passed on with this selection. */
	public InteractionArray getInteractionArray(AbstractDataMatrix root, int tag, int size, int groupId) {
		InteractionArray array = new InteractionArray(size);
		interactionArrays.put(tag, array);
		return array;
	}

	/** The matrix whose objects of a tag the plot shows. */
	public AbstractDataMatrix getInteractionRoot(int tag) {
		return plotInit.getMatrix();
	}

	/** 1 when the plot's objects are the matrix rows, 2 when they are its columns. */
	public int getPrimaryMatrixTag() {
		return plotInit.rowPrimary ? 1 : 2;
	}

	public int getSecondaryMatrixTag() {
		return plotInit.rowPrimary ? 2 : 1;
	}

	/** The group of objects the plot shows; 0 for none. */
	public int getGroupID() {
		return 0;
	}

	/** The number of objects of a tag: rows for 1, columns for 2. */
	public int getSize(int tag) {
		AbstractDataMatrix matrix = plotInit.getMatrix();
		return matrix == null ? 0 : tag == 1 ? matrix.getRowCount() : matrix.getColumnCount();
	}

	public boolean isRowPrimary() {
		return plotInit.rowPrimary;
	}

	/** Number of objects in the data: rows when they are the objects, else columns. */
	public int getOriginalSize(boolean rows) {
		return getSize(rows ? 1 : 2);
	}

	/** Passes a selection on to the objects' groups; plots without groups do nothing. */
	protected void doInteractionGroup(InteractionArray array) {
	}

	public void setInteractionFlag(byte interactionFlag) {
		this.interactionFlag = interactionFlag;
	}

	// ---- objects at points ---------------------------------------------------------------------

	/**
	 * The root leaf of the layer (the first layer if null) for data object primary (any if -1) and,
	 * for objects with many points, secondary (any if -1); null when there is none.
	 */
	public ZoneLeaf getLeafAtIndex(AbstractAxisLayer layer, int primary, int secondary) {
		for (ZoneLeaf leaf : (layer == null ? getLayer(0) : layer).getRootList()) {
			if ((primary < 0 || leaf.getPrimaryIndex() == primary)
					&& (secondary < 0 || !(leaf instanceof ZoneArray) || leaf.getSecondaryIndex() == secondary)) {
				return leaf;
			}
		}
		return null;
	}

	/** Shows the object under the mouse in the other plots of the same data; null for none. */
	protected void doQuickInteraction(ZoneLeaf leaf) {
		if (plot != null && plot.getPlot_GUI() != null) {
			plot.getPlot_GUI().getProject_GUI().doQuickInteraction(this, getPrimaryMatrixTag(),
					leaf == null ? -1 : leaf.getSecondaryIndex(), getSecondaryMatrixTag(), leaf == null ? -1 : leaf.getPrimaryIndex());
		}
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		ZoneLeaf leaf = getPlotZone().getLeafAt(event.getPoint());
		return leaf == null ? null : getToolTip(leaf);
	}

	/** Where a plot's window has been opened (created) or closed. */
	public void setCreated(AbstractWindow_GUI frame, boolean created) {
		this.created = created;
		if (created) {
			ToolTipManager.sharedInstance().registerComponent(this);
			calculateAxisTicks(0, true, false);
			calculateAxisTicks(1, true, false);
		}
	}

	/** Called when the settings or data behind the plot changed; recalculates an open plot. */
	public void modelUpdated() {
		if (created) {
			calculateAndRepaintSetAxis(true, true);
		}
	}

	protected void cleanUpChild() {
		selectionList.clear();
	}

	public void cleanUp() {
		cleanUpChild();
	}

	// ---- mouse ---------------------------------------------------------------------------------

	@Override
	public void mousePressed(MouseEvent event) {
		if (SwingUtilities.isLeftMouseButton(event)) {
			rubberband.anchor(event.getPoint());
			dragging = true;
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		if (dragging) {
			rubberband.stretch(event.getPoint());
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (!dragging || event.isConsumed()) {
			dragging = false;
			return;
		}
		dragging = false;
		rubberband.stretch(event.getPoint());
		rubberband.end();
		int modifiers = event.getModifiersEx();
		boolean add = (modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0;
		if (!add) {
			selectedItems(selectionList, false, false);
		}
		if (rubberband.multipleSelection()) {
			Rectangle box = rubberband.getBoundingBox();
			for (ZoneLeaf leaf : collectRectangleFromScreen(box.x, box.y, box.width, box.height, true, rubberband.getRubberType())) {
				if (!selectionList.contains(leaf) && (!mustBeBoundedInSelection() || isInsideSelection(leaf))) {
					selectionList.add(leaf);
				}
			}
		} else {
			ZoneLeaf leaf = getPlotZone().getLeafAt(event.getPoint());
			if (leaf != null && !selectionList.contains(leaf)) {
				selectionList.add(leaf);
			}
		}
		rubberband.clear();
		selectedItems(selectionList, true, true);
		interactiveSelectionFinished((byte) 2);
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		doQuickInteraction(getPlotZone().getLeafAt(event.getPoint()));
	}
}
