/*
 * Shows spectra as a 2D plot: each root leaf of a SpectralLayer is one spectrum, and its point at
 * index j is drawn at x = j + 1 with its axis-1 value as y. In one mode every spectrum shares one
 * plot. In multi-row mode, visibleRowCount rows are stacked with a scroll bar, and each row can
 * keep its own y AxisRange. Selection state is split between selectionList (whole spectra) and
 * selectionArray (one flag per column), and rubberband releases either change it or zoom. The
 * inner PlotSpectral zone does layout, hit testing, coordinate translation and painting, and reads
 * the outer window's flags and selection directly.
 */
package se.telsatia.map.plot.axisplot.plot2D.spectral;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import se.telsatia.map.common.BooleanArray;
import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.NiceDataFormat;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.awt.MultiPointGradient;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.tools2d.BlockTools;
import se.telsatia.map.common.tools2d.LineTools;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.TickInfo;
import se.telsatia.map.plot.axisplot.ZoneArray;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.PlotImages;
import se.telsatia.map.plot.axisplot.plot3D.MatrixFuncs;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.rubberband.RubberbandNormal;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.windows.PlotZoneScroll;
import se.telsatia.map.plot.axisplot.windows.PlotZoneText;

public class FloatWindowSpectralOld extends FloatWindowPlot2D {

	/**
	 * Grid of flags allocated fresh for each row painted, sized by getCeilWidth by getCeilHeight.
	 * LineTools.line and BlockTools.isLineBlocked read and fill it during that paint, and it is
	 * set back to null when the row is done.
	 */
	private boolean[][] blockImage;
	/**
	 * Created in init, so the mouse handlers below need init to have run first. It stays hidden
	 * except in multi-row mode, where its position is the first visible row.
	 */
	private PlotZoneScroll scrollBar;
	/**
	 * Built lazily by setSpectralFontSize or by a row paint, and used to draw the row labels. It
	 * is replaced only when its size differs from textSize.
	 */
	protected Font spectraFont = null;
	/**
	 * Assigned after the super constructor in both constructors; modelUpdated and cleanUpChild do
	 * nothing with it while it is null.
	 */
	private final SpectralAccessorPanel accessorPanel;
	/**
	 * Persisted under "rs" as its negation; see the stream constructor.
	 */
	private boolean showMultiSpectral = false;
	/**
	 * When false in multi-row mode, PlotSpectral.paint gives every object its own y range by
	 * cloning range 0.
	 */
	private boolean hasSameAxisRangeY = true;
	/**
	 * Number of stacked rows per page in multi-row mode, also used as the scroll bar's bar size.
	 */
	private int visibleRowCount = 4;
	private int textSize = 8;
	/**
	 * Only stored, read back and persisted here under "lw".
	 */
	private int lineWidth = 1;

	/**
	 * Create using the data table and specific values.
	 */
	public FloatWindowSpectralOld(AbstractPlotBaseWindow source,
			PlotInit init, double x, double y, double width, double height) {
		super(source, init, x, y, width, height);
		// One selection flag per original column, sized by the primary orientation.
		this.selectionArray = new BooleanArray(getOriginalSize(isRowPrimary()));
		this.setAccessorPanel(accessorPanel = new SpectralAccessorPanel(this, init, null, null));
	}

	/**
	 * Create empty from stream
	 */
	public FloatWindowSpectralOld(RandomInputStream inStream,MapProperty mp) throws IOException {
		super(inStream, mp);
		// A "selArr" entry is only honoured for save versions above 89; otherwise the column
		// selection starts empty at the original size.
		if (inStream.getSaveVersion() > 89 && mp.hasProperty ("selArr"))
			this.selectionArray = new BooleanArray(mp.getLVBooleanArray());
		else
			this.selectionArray = new BooleanArray(getOriginalSize(isRowPrimary()));
		// SaveProperty writes the negated flag, so the two negations cancel on a round trip. With
		// no "rs" entry the default false is negated too, so such a stream opens in multi-row
		// mode.
		showMultiSpectral = ! mp.getPropertyBoolean("rs", showMultiSpectral);
		visibleRowCount = mp.getPropertyInt("nr", visibleRowCount);
		hasSameAxisRangeY = mp.getPropertyBoolean("yrange", hasSameAxisRangeY);
		lineWidth = mp.getPropertyInt("lw", lineWidth);
		textSize = mp.getPropertyInt("tsize", textSize);
		// The accessor panel is built last and receives the stream and property map, mirroring
		// SaveProperty, which writes the panel after this window's keys.
		this.setAccessorPanel(accessorPanel = new SpectralAccessorPanel(this, getPlotInit(), inStream, mp));
	}

	@Override
	public AbstractAxisLayer createLayer(PlotInit plotinit, int index) {
		// Every layer is a SpectralLayer, which getMinmax, paint and the collect methods rely on
		// when they cast.
		return new SpectralLayer(this, plotinit, null,null, index);
	}

	public SpectralAccessorPanel getAccessorPanel() {
		return accessorPanel;
	}

	@Override
	public Font getDescriptionFontX() {
		return accessorPanel.getDescriptionFont();
	}

	@Override
	public int getHandWidth() {
		return 3;
	}

	@Override
	public String getInfoAtIndex(AbstractAxisLayer layer, int primary, int secondary) {
		ZoneArray spectrum;
		if (layer==null)
			layer = this.getLayer(0); // select first
		// A primary index of -1 asks for the whole spectrum leaf, not a single point.
		spectrum = (ZoneArray) this.getLeafAtIndex(layer, -1, secondary);
		StringBuilder buff = new StringBuilder(20);
		if (spectrum != null) {
			buff.append(layer).append("\n");
			String text = layer.getComment(spectrum);
			if (text != null)
				buff.append(text).append("\n");
			buff.append("Spectr:").append(
							layer.getDescription(0, (byte) 1, spectrum
									.getSecondaryIndex())).append("\n");

			int end = spectrum.getNoChildren();
			for (int i = 0; i < end; i++)
				if (spectrum.getPrimaryIndex(i) == primary) {
					buff
							.append("Descr: ")
							.append(
									layer.getDescription(0,
											(byte) 0, layer
													.getPrimaryIndexArray()[i]))
							.append("\n");
					buff.append("X: ").append(
							NiceDataFormat.toString(spectrum.getValue(i,
									(byte) 0))).append("\n");
					buff.append("Y: ").append(
							NiceDataFormat.toString(spectrum.getValue(i,
									(byte) 1))).append("\n");
					break;
				}
		}
		return buff.toString();
	}

	/**
	 * Find the minimum and maximum value of one of the variables.
	 *
	 * @param axis Which variable index used.
	 * @return Vector of minimum and maximum or same value if only one.
	 */
	@Override
	public double[] getMinmax(int axis, int sIdx) {
		// With at most one y range every spectrum contributes, even when a row index was passed.
		if (getRanges(1).size() <= 1)
			sIdx = -1;
		double[] ret = new double[] { 0, 0 };
		if (this.plotAxisLayerPanel == null)
			return ret;
		// Axis 1 returns the smallest and largest finite, non-missing value over all main layers'
		// spectra, or only over the spectrum at root position sIdx. If there are no such values it
		// returns {0, 0}.
		if (axis == 1) {
			boolean first = true;
			int end = this.plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < end; i++) {
				SpectralLayer layer = (SpectralLayer) this.plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (layer == null || layer.isSubLayer())
					continue;

				// Reading of a layer's roots is bracketed by beginCalculations and
				// endCalculations.
				layer.beginCalculations();
				List<ZoneLeaf> roots = layer.getRootList();
				int rIdx = -1;
				for (Iterator<ZoneLeaf> it = roots.iterator(); it.hasNext();) {
					ZoneLeaf zl = it.next();
					rIdx++;
					if (sIdx >= 0 && sIdx != rIdx)
						continue;

					int pointCount = zl.getNoChildren();
					for (int j = 0; j < pointCount; j++) {
						if (zl.isMissing(j))
							continue;

						double value = zl.getValue(j, (byte) axis);
						if (Double.isInfinite(value) || Double.isNaN(value))
							continue;

						// The first value sets both ends, then each value can move only one end.
						// For example, 3, 1, 5 gives [3,3], then [1,3], then [1,5].
						if (first) {
							first = false;
							ret[0] = value;
							ret[1] = value;
						} else if (ret[0] > value) {
							ret[0] = value;
						} else if (ret[1] < value) {
							ret[1] = value;
						}
					}// for children
				} // for leafs
				layer.endCalculations();
			}
			return ret;
		} else {
			ret[0] = 0;

			int end = this.plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < end; i++) {
				SpectralLayer layer = (SpectralLayer) this.plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (layer == null || layer.isSubLayer())
					continue;
				ret[1] = layer.getListSize();
				return ret;
			}
			return ret;
		}
	}

	@Override
	public int getSelectedObjectCount() {
		// Product of selected spectra and selected columns, so it is zero if either side is empty;
		// for example, 2 spectra and 3 columns give 6.
		return selectionList.size() * selectionArray.getSetCount();
	}

	public int getSpectralFontSize() {
		return textSize;
	}

	public int getSpectralLineWidth() {
		return lineWidth;
	}

	@Override
	public byte getTreeType() {
		return 5;
	}

	public int getVisibleRowCount() {
		return visibleRowCount;
	}

	/**
	 * This is called when the underling data is changed. If your implementation
	 * of this window has any attention to this call you should override this
	 * method.
	 */
	@Override
	public void modelUpdated() {
		// Forces every settings box of the accessor panel to refresh from the changed model.
		if (accessorPanel == null)
			return;
		Map<Byte, AbstractPlotSettingsBox> boxes = accessorPanel.getSettingsBoxMap();
		if (boxes != null)
			for (Iterator<AbstractPlotSettingsBox> it = boxes.values().iterator(); it.hasNext();)
				it.next().forceUpdate();
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		// Outside layout mode the scroll bar sees the drag first, and the plot handles it only if
		// the bar did not consume it.
		if (!isLayoutEnable())
			scrollBar.mouseDragged(event);
		if (!event.isConsumed())
			super.mouseDragged(event);
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// The scroll bar takes the press only when it lands inside the bar and layout mode is off.
		if (scrollBar.isInside(event.getX(), event.getY()) && !isLayoutEnable())
			scrollBar.mousePressed(event);
		else
			super.mousePressed(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		// The scroll bar sees the release first. A left-button release with an active rubberband
		// is then finished here, cleared and consumed before super still runs.
		if (!isLayoutEnable())
			scrollBar.mouseReleased(event);
		if (!event.isConsumed()) {
			if (SwingUtilities.isLeftMouseButton(event)) {
				if (rubberband != null && !event.isConsumed()) {
					rubberbandEnded(rubberband, event.getModifiersEx(), event);
					rubberband.clear();
					event.consume();
				}// if
			}// if
			super.mouseReleased(event);
		}
	}

	/**
	 * Finishes a rubberband gesture. A selection band tags points through
	 * collectRectangleFromScreen and changes the column flags of those tagged points. A zoom band
	 * either sets the ranges of the plot row under the band or zooms continuously around the band
	 * corner.
	 */
	public void rubberbandEnded(AbstractRubberband rb, int modifiers,
			MouseEvent evt) {
		Rectangle rect = rb.getBoundingBox();
		boolean shiftDown = (modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
		boolean ctrlDown = (modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		int x = rect.x;
		int y = rect.y;
		if (rb.getType() == AbstractRubberband.RubberAction.Selection) {
			// do the real work (selection)
			if (!ctrlDown && !shiftDown)
				selectedItems(this.selectionList, false, false);
			Iterator<ZoneLeaf> it = collectRectangleFromScreen(x, y, rect.width,
					rect.height, false, rb.getRubberType()).iterator();

			int[] screen = new int[2];
			while (it.hasNext()) {
				boolean added = false;
				ZoneArray spectrum = (ZoneArray) it.next();
				int secIdx = spectrum.getSecondaryIndex();
				int point = spectrum.getFirstTagged();
				while (point >= 0) {
					// The selection flag belongs to the point's column, so it applies to that
					// column in every spectrum.
					int column = spectrum.getPrimaryIndex(point);
					// x is point + 1 because point positions start at 1.
					this.plotGround.translateToScreenInt(screen, point + 1,
							spectrum.getValue(point, column, secIdx, (byte) 1), 0);
					// With bounded selection, tagged points whose recomputed screen position falls
					// outside the band are skipped.
					if (mustBeBoundedInSelection() && !rb.isInside(screen[0], screen[1])) {
						point = spectrum.getNextTagged(point);
						continue;
					}
					// Modifier cases on a tagged point: Ctrl+Shift deselects an already selected
					// column. Ctrl alone on a selected column changes nothing. Ctrl+Shift on an
					// unselected column also changes nothing. Every other case selects the column
					// if the point is visible.
					if (ctrlDown && this.selectionArray.get(column)) {
						if (shiftDown)
							this.selectionArray.set(column, false);
					} else if (!ctrlDown || !shiftDown) {
						if (!spectrum.isVisible(point)) {
							point = spectrum.getNextTagged(point);
							continue;
						}
						this.selectionArray.set(column);
						// A spectrum is added to the list once, even when several of its points
						// are tagged.
						if (!added && !this.selectionList.contains(spectrum)) {
							this.selectionList.add(spectrum);
						}
						added = true;
					}
					point = spectrum.getNextTagged(point);
				}// for found elements
			}
			// Marks the listed spectra selected and triggers project interaction before repainting
			// with flag 2, the selection bit in PlotSpectral.paint.
			selectedItems(this.selectionList, true, true);
			repaintPlot((byte) 2);

		} else if (rb.getType() == AbstractRubberband.RubberAction.Zoom) {
			// do the zoom
			if (rb instanceof RubberbandNormal) {
				RubberbandNormal band = (RubberbandNormal) rb;
				// A zero-width normal band zooms with step -3 and any other normal band with step
				// 3, centred on the band's top-left corner.
				double step = (band.getBWidth() == 0) ? -3.0
						: 3.0;
				double[] coords = translateToPlot(rect.x, rect.y);
				int plot = plotGround.getPlotUnderCoords(rect.x, rect.y);
				zoomContinuous(coords[0], coords[1], step, plot);
			} else {
				// When the band's top equals the release y, the bottom edge is used to pick the
				// plot row, otherwise the top edge.
				if (rect.y == evt.getY())
					y = rect.y + rect.height - 1;
				else
					y = rect.y;
				int plot = plotGround.getPlotUnderCoords(rect.x, y);
				// The bottom-left corner gives the data minimum and the top-right corner the
				// maximum, because screen y grows downward.
				double[] min = translateToPlot(rect.x, rect.y
						+ rect.height, plot);
				double[] max = translateToPlot(rect.x + rect.width, rect.y, plot);
				// A band that collapses in x or y cannot define ranges, so it becomes a continuous
				// zoom: step 3 with Shift or Ctrl, otherwise -3.
				if (Double.compare(min[0], max[0]) == 0
						|| Double.compare(min[1], max[1]) == 0) {
					double step = (shiftDown || ctrlDown) ? 3.0
							: -3.0;
					double[] coords = translateToPlot(rect.x, rect.y);
					zoomContinuous(coords[0], coords[1], step, plot);
				} else {
					getRange(0, plot).setMinMax(
							min[0], max[0]);
					getRange(1, plot).setMinMax(
							min[1], max[1]);
				}
			}
			calculateAndRepaintSetAxis(true, false);
		}
	}

	@Override
	public void SaveProperty(RandomOutputStream os) throws IOException {
		super.SaveProperty(os);
		// Keys and meanings must match the stream constructor. "selArr" is always written, though
		// it is only read for versions above 89.
		os.writePropertyBooleanArray("selArr", selectionArray.getInternalArray());
		os.writePropertyBoolean("rs", !showMultiSpectral);
		os.writePropertyInt("nr", visibleRowCount);
		os.writePropertyBoolean("yrange", hasSameAxisRangeY);
		os.writePropertyInt("lw", lineWidth);
		os.writePropertyInt("tsize", textSize);
		accessorPanel.SaveProperty(os);
	}

	public void scrollToFirstSelected() {
		((PlotSpectral) plotGround).scrollToFirstSelected();
	}
	/**
	 * Set the selected state of all spectra in the list. Deselecting also
	 * clears the selected points and the list.
	 */
	@Override
	public void selectedItems(AbstractAxisPlot.SelectionList arr, boolean val, boolean doInteract) {
		// Sets the selected state on each listed spectrum. Deselecting also clears every column
		// flag and empties the list passed in, which rubberbandEnded passes as selectionList
		// itself. Project interaction runs only when doInteract is set, selectionList exists and
		// the plot is interactive.
		for (ZoneLeaf leaf : arr)
			leaf.setSelected(val);
		if (!val) {
			for (int i = 0; i < this.selectionArray.size(); i++)
				this.selectionArray.set(i, false);
			arr.clear();
		}
		if (doInteract && this.selectionList != null && plot.hasInteractivity()){
			plot.getPlot_GUI().getProject_GUI().doInteraction(this);
		}
	}

	@Override
	public void selectNnearest(int cPos, int rPos) {
	}
	@Override
	public void setCreated(AbstractWindow_GUI frame, boolean created) {
		// The accessor panel follows the window's created state, after the window itself.
		super.setCreated(frame, created);
		accessorPanel.setCreated(frame, created);
	}

	@Override
	public void setSettingBoxOption(byte msg, Object[] option) {
		super.setSettingBoxOption(msg, option);
		// The option reaches the window first and then the accessor panel's settings boxes.
		accessorPanel.setSettingsBoxOption(msg, option);
	}

	/**
	 * In single mode, or with a shared y range, any extra y ranges are dropped and only the first
	 * one is kept. PlotSpectral.paint adds them back when multi-row mode with separate ranges
	 * needs them. The axis-1 ticks are recalculated in every case.
	 */
	public void setShowMultiSpectral(boolean doShow) {
		showMultiSpectral = doShow;
		ArrayList<AxisRange> ranges = getRanges(1);
		if ((!showMultiSpectral || hasSameAxisRangeY)
				&& ranges.size() > 1) {
			AxisRange old = ranges.get(0);
			ranges.clear();
			ranges.add(old);
		}
		this.calculateAxisTicks(1, true, true);
	}

	public void setSpectralFontSize(int size) {
		textSize = size;
		// A new Font is made only when none exists or its size differs.
		if (spectraFont == null || spectraFont.getSize() != textSize)
			spectraFont = new Font("SansSerif", Font.PLAIN, textSize);
	}

	public void setSpectralLineWidth(int width) {
		lineWidth = width;
	}

	/**
	 * Only stores the flag; extra y ranges are removed by setShowMultiSpectral, and
	 * PlotSpectral.paint adds missing ones.
	 */
	public void setSpectrasHaveSameAxisRangeY(boolean same) {
		hasSameAxisRangeY = same;
	}

	public void setVisibleRowCount(int count) {
		visibleRowCount = count;
	}

	public boolean showMultiSpectral() {
		return showMultiSpectral;
	}

	public boolean spectrasHaveSameAxisRangeY() {
		return hasSameAxisRangeY;
	}

	@Override
	public void translateToScreenInt(int[] coords, ZoneLeaf leaf) {
		int secIdx = leaf.getSecondaryIndex();
		ZoneArray spectrum = (ZoneArray) leaf;
		int point = spectrum.getFirstTagged();
		// With no tagged point, coords are left unchanged.
		if (point < 0)
			return;
		int column = spectrum.getPrimaryIndex(point);
		this.plotGround.translateToScreenInt(coords, point + 1,
				spectrum.getValue(point, column, secIdx, (byte) 1), 0);
	}
	/**
	 * Do nothing for this one.
	 */
	@Override
	public void updateLabels() {
	}
	/**
	 * The accessor panel is cleaned before the inherited clean-up.
	 */
	@Override
	protected void cleanUpChild() {
		if(accessorPanel != null)
			accessorPanel.cleanUp();
		super.cleanUpChild();
	}

	@Override
	protected PlotGrid createPlotGround() {
		// Starts with zero size; the real size arrives through PlotSpectral.setPlotSize.
		return new PlotSpectral(0, 0, Color.white);
	}
	@Override
	protected void doQuickInteraction(ZoneLeaf leaf) {
		ZoneArray spectrum = (ZoneArray)leaf;
		Project_GUI project = plot.getPlot_GUI().getProject_GUI();
		if (project != null) {
			if(spectrum != null){
				int point = spectrum.getFirstTagged();
				project.doQuickInteraction(this, getPrimaryMatrixTag(), spectrum.getSecondaryIndex(), getSecondaryMatrixTag(), spectrum.getPrimaryIndex(point));
			}else{
				project.doQuickInteraction(this,-1,-1,-1,-1);
			}
		}
	}
	@Override
	protected float getBlackBorderSize() {
		return 1.5f;
	}

	protected String getDescription(int cIdx) {
		return accessorPanel.getDescription(cIdx);
	}

	protected int getDescriptionCount() {
		return accessorPanel.getDescriptionCount();
	}

	@Override
	protected int getPlotHeight() {
		return ((PlotSpectral) plotGround).getPlotHeight();
	}

	@Override
	protected int getPlotWidth() {
		return ((PlotSpectral) plotGround).getPlotWidth();
	}

	@Override
	protected String getToolTip(ZoneLeaf zl) {
		StringBuilder buff = new StringBuilder();
		buff.append("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
		AbstractAxisLayer layer = zl.getLayer();
		buff.append("<tr><th colspan=\"2\">").append(layer.toString()).append(
				"</th></tr>");
		String text = layer.getComment(zl, "<br>");
		if (text != null)
			buff.append("<tr><td colspan=\"2\">").append(text).append("</td></tr>");
		buff.append("<tr><td>Spectr:</td><td>").append(
				layer.getDescription(0, (byte) 1, zl
						.getSecondaryIndex())).append("</td></tr>");

		if (zl instanceof ZoneArray) {
			ZoneArray spectrum = (ZoneArray) zl;
			int point = spectrum.getFirstTagged();
			for (int i = 0; i < layer.getDescriptionCount(); i++) {
				buff.append(
						"<tr><td>"
								+ layer.getDescriptionTitle(i)
								+ ":</td><td>"
								+ layer.getDescription(i,
										(byte) 0, layer
												.getPrimaryIndexArray()[point]))
						.append("</td></tr>");
			}
			buff.append("<tr><td>X:</td><td>").append(
					NiceDataFormat.toString(spectrum
							.getValue(point, (byte) 0)))
					.append("</td></tr>");
			buff.append("<tr><td>Y:</td><td>").append(
					NiceDataFormat.toString(spectrum
							.getValue(point, (byte) 1)))
					.append("</td></tr>");
		}
		buff.append("</table></html>");
		return buff.toString();
	}

	@Override
	protected float getWhiteBorderSize() {
		return 0f;
	}

	@Override
	protected boolean hasZoneArray() {
		return true;
	}

	/**
	 * Here you have to initialize you plot, using the plotGround,
	 * plotXaxis and plotYaxis.
	 * And possibly text zones.
	 */
	@Override
	protected void init() {
		// The plot ground goes in zone slot 4, the scroll bar in slot 3 and a text zone in slot 0.
		// The scroll bar starts hidden and paint shows it in multi-row mode.
		addPlotZone(plotGround = createPlotGround(), 4);
		addPlotZone(scrollBar = new PlotZoneScroll(Color.white, 0.1, 8D / 9D,
				true), 3);
		scrollBar.show(false); // not visible per default
		addPlotZone(new PlotZoneText(Color.white, 0, 0.1, false), 0);
		// enable ttm of this window
		ToolTipManager.sharedInstance().registerComponent(this);

	}

	@Override
	protected void interactiveSelectionFinished(byte selType) {
		// Scrolls the first selected spectrum into view, then reports selection type 7 upward
		// whatever selType was given.
		scrollToFirstSelected();
		super.interactiveSelectionFinished((byte) 7);
	}

	@Override
	protected void preparePaint(Graphics2D g2d, double scale) {
		// After the inherited preparation, the x tick labels are replaced by column descriptions
		// and textRelative is limited so the labels fit. For example, a tick at 2.4 snaps to 2 and
		// shows description 1.
		super.preparePaint(g2d, scale);
		//first the axis labels
		int descriptionCount = getDescriptionCount();
		// replace the tick labels with the descriptions
		int previousPos = -1;
		double xMax = getXmax();
		double maxWidth = 0;
		FontMetrics fm = g2d.getFontMetrics();
		AxisRange xRange = getRange(0, 0);
		double tickGap = xRange.getTickGap();
		List<TickInfo> tickList = xRange.getTickList();
		// The tick list is locked while ticks are removed through its iterator.
		synchronized (tickList) {
			for (Iterator<TickInfo> it = tickList.iterator(); it.hasNext();) {
				TickInfo ti = it.next();
				// Ticks are snapped to integer positions. Duplicates, positions outside 0..descriptionCount and
				// positions at or past the x maximum are dropped, except a tick exactly at 0,
				// which is skipped but kept. Position k is labelled with description k - 1 because
				// x starts at 1.
				int pos = (int) Math.round(ti.pos);
				if (pos == previousPos || pos < 0 || pos > descriptionCount
						|| ti.pos >= xMax) {
					if (Double.compare(ti.pos, 0) != 0)
						it.remove();
					continue;
				}
				// With a tick gap above 10, a tick at 0 shows description 0; otherwise it asks for
				// description -1.
				ti.text = pos == 0 && tickGap > 10 ? getDescription(0)
						: getDescription(pos - 1);
				ti.pos = pos;
				previousPos = pos;
				double size = fm.stringWidth(ti.text);
				if (maxWidth < size)
					maxWidth = size;
			}
		}

		// calculate min width of chars;
		double minWidth = plotGround.translateToScreenDouble(xGap, 0, 0)[0]
				- plotGround.translateToScreenDouble(0, 0, 0)[0];
		// minWidth becomes the text scale at which the widest label fills 90 percent of one xGap
		// in screen units. For example, a 40 unit gap and a 50 wide label give 40 * 0.9 / 50 =
		// 0.72.
		minWidth *= 0.9; //add a little space
		minWidth /= maxWidth;
		if (textRelative > minWidth)
			textRelative = minWidth;
		double minHeight = this.plotXaxis.getHeight() - 5 * scale;

		// calculate min heigth of chars;
		minHeight *= 0.97;
		// The height limit keeps one text line within 97 percent of the x axis height less 5 *
		// scale.
		minHeight /= fm.getHeight();
		if (textRelative > minHeight)
			textRelative = minHeight;
		if (textRelative > scale)
			textRelative = scale;
		// The floor of 1.2 is applied last, so it wins over both fit limits and the cap at scale;
		// the 0.72 above ends as 1.2.
		if (textRelative < 1.2)
			textRelative = 1.2;
	}

	/**
	 * Plot ground for spectra. The zone's full width is split into one ninth for the y axis and
	 * eight ninths for the plot, and eight ninths of the full height go to the rows, above the x
	 * axis. In multi-row mode, row k (counted from the scroll position) starts plotHeight * k
	 * below origoY.
	 */
	private class PlotSpectral extends PlotGrid {

		/**
		 * Height of one row: eight ninths of the full height, divided by the row count in
		 * multi-row mode.
		 */
		private int plotHeight;
		/**
		 * -1 in single mode, otherwise the number of stacked rows; paint updates it from
		 * visibleRowCount.
		 */
		private int plotsToShow = -1;
		/**
		 * Full zone size before the split, used by isInside and when paint reruns setPlotSize.
		 */
		private int fullWidth = 0;
		private int fullHeight = 0;
		/**
		 * Screen corners of the current row's ranges, set in each row paint: sMin from (xmin,
		 * ymin) and sMax from (xmax, ymax). sMin[1] is therefore the bottom pixel, and they bound
		 * the clip and the selection marks.
		 */
		private final double[] sMin = new double[2];
		private final double[] sMax = new double[2];

		/**
		 * Construct new Plot Ground zone for a plot.
		 */
		public PlotSpectral(double width, double height, Color color) {
			super(color, width, height);
			plotXaxis = createXaxis();
			plotYaxis = new PlotYaxis(Color.white, 0.1, 1.0);
		}

		/**
		 * Used to collect the data in the rectangle specified. This is by
		 * definition the closest point to the line drawn between points in
		 * images.
		 *
		 * @param sMin        Minimum over and under the rectangle area.
		 * @param sMax        Maximum over and under the rectangle area.
		 * @param onlyUnselected     If true only none selected point collected.
		 */
		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean onlyUnselected) {
			// Searches all spectra with a normal rubber type, using the ranges of row 0.
			return collectRectangleFromData(sMin, sMax, onlyUnselected, -1, AbstractRubberband.RubberType.Normal);
		}
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean onlyUnselected, int sIdx, byte rubberType) {
			// Same search limited to the spectrum at root position sIdx, or all spectra for -1,
			// with row 0 ranges.
			return collectRectangleFromData(sMin, sMax, onlyUnselected, sIdx, rubberType, getRange(0,0), getRange(1,0));
		}
		/**
		 * Tags points of each spectrum that lie inside the data rectangle and returns the spectra
		 * that have such points. Only when nothing is inside anywhere, it returns the spectra with
		 * a segment passing within 5 of the rectangle centre, after scaling by the ranges and zone
		 * size. Tags are left on the leaves for callers such as rubberbandEnded to walk.
		 */
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean onlyUnselected, int sIdx, byte rubberType, AxisRange xrange, AxisRange yrange) {
			LinkedList<ZoneLeaf> foundList = new LinkedList<ZoneLeaf>();
			LinkedList<ZoneLeaf> closestList = new LinkedList<ZoneLeaf>();
			// Point j sits at x = j + 1, so the index window reaches one below the rectangle. For
			// example, sMin[0] = 3.2 and sMax[0] = 6.7 give indices 2 to 6 (x 3 to 7), of which x
			// 4, 5 and 6 are inside.
			int start = (int) sMin[0] - 1;
			if (start < 0)
				start = 0;
			int end = (int) Math.ceil(sMax[0]);
			if (end < 0)
				end = 0;
			float[] middle = new float[3];
			middle[0] = ((float) (sMax[0] + sMin[0])) * 0.5f;
			middle[1] = ((float) (sMax[1] + sMin[1])) * 0.5f;
			final float maxDistance = 5f;
			float[] previous = new float[3];
			float[] current = new float[3];
			int layerCount = plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < layerCount; i++) {
				SpectralLayer layer = (SpectralLayer) plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (layer == null || layer.isSubLayer() || !layer.isLayerReady())
					continue;
				Iterator<ZoneLeaf> it = layer.getRootIterator();

				int rIdx = -1;
				// try to find points within the rectangle
				while (it.hasNext()) {
					rIdx++;
					ZoneLeaf zl = it.next();
					if (sIdx >= 0 && rIdx != sIdx)
						continue; // wrong spectra
					boolean added = false;
					boolean nearAdded = false;
					int previousPoint = -1;

					int pointCount = zl.getNoChildren();
					// set all points outside the range to false
					for (int j = 0; j < start && j < pointCount; j++)
						zl.setTagged(j, false);
					for (int j = end; j < pointCount; j++)
						zl.setTagged(j, false);
					// Points outside the index window were untagged above. Within it, hidden or
					// missing points, and selected columns when only unselected points are wanted,
					// are untagged and skipped. Skipping them also keeps them out of the segment
					// test.
					for (int j = start; j < end && j < pointCount; j++) {
						current[0] = j + 1f;// x positions start at 1
						current[1] = (float) zl.getValue(j,
								(byte) 1);

						// Since only selecting none selected points!!
						if (!zl.isVisibleAndNotMissing(j)
								|| (selectionArray.get(zl.getPrimaryIndex(j)) && onlyUnselected)) {
							zl.setTagged(j, false);
							continue;
						}

						boolean marked = (current[0] >= sMin[0]
								&& current[0] <= sMax[0]
								&& current[1] >= sMin[1] && current[1] <= sMax[1]);
						// Each spectrum enters foundList at most once, and a spectrum already kept
						// as a near miss leaves closestList when it gets a real hit.
						if (marked && !added) {
							if (nearAdded) {
								closestList.clear();
								nearAdded = false;
							}
							added = true;
							foundList.add(zl);
						}
						zl.setTagged(j, marked);
						// The near test runs only while no spectrum anywhere has a point inside. t
						// is the projection of the centre onto the segment from the previous
						// visible point. Because x always differs by at least 1, the segment
						// length is never zero.
						if (previousPoint >= 0 && foundList.isEmpty()) {
							float[] segment = MatrixFuncs.minus(current, previous);
							float t = MatrixFuncs.dot(MatrixFuncs
									.minus(middle, previous), segment)
									/ MatrixFuncs.dot(segment, segment);
							if (t >= 0f && t <= 1f) {
								float[] offset = MatrixFuncs.minus(middle, MatrixFuncs
										.plus(previous, MatrixFuncs.scale(segment, t)));
								offset[0] *= xrange.getDivAbs();
								offset[1] *= yrange.getDivAbs();

								offset[0] *= width;
								offset[1] *= height;
								float distance = (float) Math.sqrt((offset[0] * offset[0])
										+ (offset[1] * offset[1]));
								// For a close segment the nearer end is tagged: the previous point
								// when t < 0.5, else the current point. The spectrum is listed
								// once.
								if (distance <= maxDistance) {
									if (!nearAdded) {
										closestList.add(zl);
										nearAdded = true;
									}
									if (t < 0.5f)
										zl.setTagged(previousPoint, true);
									else
										zl.setTagged(j, true);
								}
							}
						}

						// swap vectors
						float[] swap = previous;
						previous = current;
						current = swap;
						previousPoint = j;

					}// for points

				}// for spectras
			}// for layer

			if (foundList.isEmpty()) {
				foundList = closestList;
			}
			return foundList;
		}

		/**
		 * Converts a screen rectangle to data rectangles and collects from them. In single mode
		 * the whole band uses row 0 ranges. In multi-row mode the band is clipped to each row it
		 * touches, and each piece is searched only in that row's spectrum with that row's ranges.
		 */
		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromScreen(int sx, int sy, int width,
				int height, boolean onlyUnselected, byte rubberType) {
			double[] sMin = new double[2];
			double[] sMax = new double[2];
			if (plotsToShow < 1) {
				AxisRange xrange = getRange(0,0);
				AxisRange yrange = getRange(1,0);
				translateToPlot(sMin, sx, sy + height, 0, xrange,yrange);
				translateToPlot(sMax, sx + width, sy, 0,xrange,yrange);
				return collectRectangleFromData(sMin, sMax, onlyUnselected, -1,rubberType,xrange,yrange);
			}
			LinkedList<ZoneLeaf> ret = new LinkedList<ZoneLeaf>();
			int rowTop = origoY;
			int end = plotsToShow;
			// Example: origoY 20, plotHeight 100, band from 90 with height 60. Row 0 gets 90 to
			// 119 and row 1 gets 120 to 150.
			for (int i = 0; i < end; i++, rowTop += plotHeight) {
				int top = sy;
				int bottom = sy + height;
				if (!(top < rowTop + plotHeight && bottom >= rowTop))
					continue;
				if (top < rowTop)
					top = rowTop;
				if (bottom >= rowTop + plotHeight)
					bottom = rowTop + plotHeight - 1;
				// A row maps to position i + bar position in the visibility array; positions
				// without a visible spectrum are skipped.
				int sIdx = i + scrollBar.getBarPos();
				int realSpectra = getSecondaryIndex(sIdx);
				if (realSpectra < 0)
					continue;
				AxisRange xrange = getRange(0,sIdx);
				AxisRange yrange = getRange(1,sIdx);

				translateToPlot(sMin, sx, bottom, sIdx,xrange,yrange);
				translateToPlot(sMax, sx + width, top, sIdx,xrange,yrange);
				ret.addAll(collectRectangleFromData(sMin, sMax, onlyUnselected, sIdx,rubberType,xrange,yrange));
			}
			return ret;
		}

		@Override
		public int getOrigoY(int sIdx) {
			// Top pixel of row sIdx. For example, origoY 20, plotHeight 100, sIdx 5 and bar
			// position 3 give 220.
			return origoY + plotHeight * (sIdx - scrollBar.getBarPos());
		}

		public int getPlotHeight() {
			return plotYaxis.getHeight();
		}

		@Override
		public int getPlotUnderCoords(double cX, double cY) {
			if (plotsToShow < 1)
				return 0;
			return (int) ((cY - origoY) / plotHeight)
					+ scrollBar.getBarPos();
		}
		public int getPlotWidth() {
			return plotXaxis.getWidth();
		}
		/**
		 * Lists the secondary indices of the rows to show. The main layers' root iterators are
		 * stepped in order for each object of the first layer. An object is kept when one of those
		 * roots is visible, and the first such root supplies the index. Returns null without
		 * layers or when the first layer is null.
		 */
		public int[] getVisibilityArray() {
			int layerCount = plotAxisLayerPanel.getLayerCount();
			if (layerCount == 0)
				return null;
			AbstractAxisLayer layer = plotAxisLayerPanel
					.getLayerAtIndex(0); // use first layer
			if (layer == null)
				return null;
			int size = layer.getNrObjects();
			ArrayList<Integer> ret = new ArrayList<Integer>(size);
			ArrayList<Iterator<ZoneLeaf>> rootIterators = new ArrayList<Iterator<ZoneLeaf>>(layerCount);
			for (int i = 0; i != layerCount; i++)
				rootIterators.add(plotAxisLayerPanel
						.getLayerAtIndex(i).getRootIterator());
			for (int i = 0; i < size; i++) {
				boolean add = false;
				int secIdx = i;
				for (int j = 0; j < layerCount && !add; j++) {
					AbstractAxisLayer rootLayer = plotAxisLayerPanel
							.getLayerAtIndex(j);
					if (rootLayer == null || rootLayer.isSubLayer())
						continue;
					Iterator<ZoneLeaf> it = rootIterators.get(j);
					if (!it.hasNext()) {
						continue;
					}
					ZoneLeaf zl = it.next();
					add = add || zl.isVisible();
					if (add) {
						secIdx = zl.getSecondaryIndex();
						break;
					}
				}
				if (add)
					ret.add(secIdx);
			}
			int[] retArr = new int[ret.size()];
			for (int i = 0; i < retArr.length; i++)
				retArr[i] = ret.get(i);
			return retArr;
		}

		@Override
		public boolean isInside(int rx, int ry) {
			return rx >= origoX && rx < origoX + fullWidth && ry >= origoY
					&& ry < origoY + fullHeight;
		}

		@Override
		public void paint(Graphics2D g2d, byte paintFlag, double scale) {
			ArrayList<AxisRange> ranges = getRanges(1);
			int end = plotAxisLayerPanel.getLayerCount();
			if (end <= 0)
				return;
			// Separate y ranges are created lazily here by cloning range 0 for each further
			// object; a clone failure is reported through ErrorHandler.
			if (showMultiSpectral && !hasSameAxisRangeY
					&& ranges.size() <= 1) {
				try {
					for (int i = 1; i < plotAxisLayerPanel.getLayerAtIndex(0)
							.getNrObjects(); i++)
						ranges.add(ranges.get(0).clone());
				} catch (CloneNotSupportedException e) {
					ErrorHandler.logAndShowEvinceErrorDialogForException(e);
				}
				calculateAxisTicks(1,true,true);
			}
			PlotImages.setBorderColor(getObjectBorderColor());
			int[] visibleArray = null;
			// Multi-row mode sizes and shows the scroll bar with one step per visible spectrum. It
			// reruns setPlotSize when the row count changes so that plotHeight is divided by it.
			// Leaving multi-row mode hides the bar, rewinds it to 0 and restores the single-row
			// layout.
			if (showMultiSpectral) {
				int newPlotsToShow = visibleRowCount;
				scrollBar.setBarSize(newPlotsToShow);
				scrollBar.show(true);
				visibleArray = getVisibilityArray();
				if (visibleArray != null)
					scrollBar.setNsteps(visibleArray.length);
				if (newPlotsToShow != plotsToShow) {
					plotsToShow = newPlotsToShow;
					setPlotSize(origoX, origoY, fullWidth, fullHeight);
				}
			} else if (plotsToShow > 0) {
				plotsToShow = -1;
				scrollBar.show(false);
				scrollBar.setBarPos(0);
				setPlotSize(origoX, origoY, fullWidth, fullHeight);
			}
			AffineTransform oAT = g2d.getTransform();
			// loop through all different numbers goups
			if (plotsToShow > 0 && visibleArray != null) {
				int start = scrollBar.getBarPos();
				// Row i paints only the spectrum with secondary index visibleArray[i] and uses
				// range index i, stopping at the page end or the last visible spectrum.
				for (int i = start;(i < start + plotsToShow && i<visibleArray.length); i++) {
					paint(g2d, paintFlag, scale, i, visibleArray[i]);
					g2d.translate(0, plotHeight);
				}
			} else {
				paint(g2d, paintFlag, scale, -1, -1);
				g2d.translate(0, plotHeight);
			}

			// The x axis is drawn right of the y axis, below the last row.
			if ((paintFlag & 1) == 1) {
				g2d.translate(plotYaxis.getWidth(), 0);
				plotXaxis.paintZone(g2d, paintFlag, scale);
			}
			g2d.setTransform(oAT);
		}
		/**
		 * Paints one row: all spectra when secFilter is negative, or only the spectrum with that
		 * secondary index. Flag bit 1 draws axes, shapes and lines. Bit 2 draws selection, and bit
		 * 8 draws selected segments even where the block image marks them covered. With bit 0x20
		 * set, no clip is applied.
		 */
		public void paint(Graphics2D g2d, byte paintFlag, double scale,
				int sIdx, int secFilter) {
			resolveResourceNode();
			g2d.setClip(null);
			AffineTransform oldAT = g2d.getTransform();
			final boolean showAxis = (paintFlag & 1) == 1;
			final boolean showSelection = (paintFlag & 2) == 2;
			final boolean forceDrawAllSpectral = (paintFlag & 8) == 8;
			double blockWidth = getBlockImageWidth();
			double blockHeight = getBlockImageHeight();
			// Without bit 1 only the selection overlay is drawn, so the y axis and background are
			// skipped and only the x offset is applied.
			if (showAxis) { // don't use block image if only drawing the selection
				if (sIdx >= 0) {
					if (spectraFont == null)
						spectraFont = new Font("SansSerif", Font.PLAIN, textSize);
					g2d.setFont(spectraFont);
				}
				// translate and paint the y axis
				plotYaxis.paint(g2d, paintFlag, scale, sIdx);
				g2d.translate(plotYaxis.getWidth(), 0);
				super.paint(g2d, paintFlag, scale, sIdx);
				PlotImages.setBlockImage((int) blockWidth, (int) blockHeight);
			} else
				g2d.translate(plotYaxis.getWidth(), 0);
			blockImage = new boolean[getCeilWidth()][getCeilHeight()];
			boolean showBorders = showBorders();

			// previous (a) and current (b) screen point
			double[] a = new double[2];
			double[] b = new double[2];
			ZoneLeaf templeaf = null;
			if (plotAxisLayerPanel.visibleLayers() > 0) {
				templeaf = new ZoneLeaf(Color.red, (byte) 0,0,0,null);
				AxisRange xrange = getRange(0,sIdx);
				AxisRange yrange = getRange(1,sIdx);
				translateToScreenDouble(sMin, xrange.getMin(),
						yrange.getMin(), xrange, yrange);
				translateToScreenDouble(sMax, xrange.getMax(),
						yrange.getMax(), xrange, yrange);

				if ((paintFlag & 0x20) != 0x20) {
					// set clip to speedup things
					g2d.setClip((int) sMin[0], (int) sMax[1],
							(int) (sMax[0] - sMin[0]), (int) (sMin[1] - sMax[1]));
				}
				// Index window for the visible x range, since point j is at x = j + 1. For
				// example, range 3.4 to 8.2 gives indices 2 to 8.
				int start = (int) xrange.getMin() - 1;
				if (start < 0)
					start = 0;
				int end = (int) xrange.getMax() + 1;
				if (end < 0)
					end = 0;

				boolean hasSelection = selectionArray.hasSelection();
				final boolean hasSelectedObjects = getSelectedObjectCount() > 0;
				int layercount = plotAxisLayerPanel.getMainLayerCount();
				GeneralPath gp = new GeneralPath();
				boolean pathDrawn = false;
				boolean shouldDrawPoly = false;
				int j = 0;
				MultiPointGradient mpg = new MultiPointGradient(true);
				for (int i = 0; i < layercount; i++) {
					SpectralLayer layer = (SpectralLayer) plotAxisLayerPanel
							.getMainLayer(i);
					if (!layer.isLayerReady())//nothing to paint
						continue;
					g2d.setStroke(layer.getLineStyle().getStroke());
					layer.beginCalculations();
					PlotImages.incBlockIndex();
					for (Iterator<ZoneLeaf> it = layer.getRootIterator(); it.hasNext();) {
						ZoneLeaf zl = it.next();
						int realSecIdx = zl.getSecondaryIndex();
						// Breaking past the filter assumes roots come in ascending secondary index
						// order.
						if (secFilter >= 0 && realSecIdx > secFilter)
							break; // only one row to paint
						if (secFilter >= 0 && realSecIdx < secFilter)
							continue;
						// In multi-row mode with axes, the spectrum description is written in gray
						// at the row's top-left, then the axis font is restored.
						if (secFilter >= 0 && showAxis) {
							g2d.setColor(Color.gray);
							AffineTransform at = g2d.getTransform();
							g2d.translate(origoX, origoY);
							g2d.scale(scale, scale);
							g2d.drawString(layer.getDescription(0,
									(byte) 1, zl
											.getSecondaryIndex()), 4, (10+(spectraFont.getSize()/2)));
							g2d.setTransform(at);
							g2d
									.setFont(AxisFont);
						}
						int pointEnd = zl.getNoChildren();
						// Each ZoneArray starts a new path, colour gradient and index window.
						if (zl instanceof ZoneArray) {
							pathDrawn = false;
							shouldDrawPoly = false;
							gp.reset();
							j = start;
							mpg = new MultiPointGradient(true);
						} else {
							// a plain leaf only paints the point at the current index
							pointEnd = j + 1;
						}
						boolean oneSelected = false;
						boolean previousSelected = false;
						boolean spectrumSelected = zl.isSelected();
						for (; j < end
								&& j < pointEnd; j++) {
							SpectralLayer sLayer = (SpectralLayer) zl.getLayer(j);
							// A hidden or missing point ends the current line piece, so the next
							// visible point starts a new subpath with moveTo and no segment
							// bridges the gap.
							if (!zl.isVisibleAndNotMissing(j) || !sLayer.isLayerVisible()) {
								if (shouldDrawPoly) {
									if (showSelection && previousSelected)
										previousSelected = false;
									shouldDrawPoly = false;
								}
								continue;
							}
							int cIdx = zl.getPrimaryIndex(j);
							translateToScreenDouble(b, j + 1, zl.getValue(j, cIdx,
									realSecIdx, (byte) 1), xrange, yrange);
							boolean hasShapes = sLayer.hasShapes();
							if (hasShapes
									|| ((spectrumSelected || hasSelection) && showSelection)) {
								// A point counts as selected when its spectrum is selected and
								// either no column is selected or its own column is. A selected
								// column also counts on any spectrum while the selected-object
								// count is zero.
								boolean pointSelected = selectionArray.get(cIdx);
								oneSelected = (spectrumSelected && (!hasSelection || pointSelected))
										|| (pointSelected && !hasSelectedObjects);
							}
							if (hasShapes) {
								templeaf.setLayer(sLayer);
								templeaf.setIndex(cIdx, realSecIdx);
								templeaf.setColor(zl.getColor(j));
								sLayer.initLeaf(templeaf);
								int[] coords = new int[] { (int) b[0], (int) b[1] };
								// The axes pass draws every shape. The selection pass draws a
								// selection mark only on selected points lying inside the row's
								// screen bounds.
								if ((paintFlag & 1) == 1) {
									PlotImages.drawAccelerated(getResourceNode(templeaf), g2d,
											templeaf, coords, scale, showBorders);
								} else if (showSelection && oneSelected) {
									// paint selection
									if (b[0] > 2 && b[1] > 2 && b[0] < sMax[0]
									         && b[1] < sMin[1])
										PlotImages.drawSelection(g2d, templeaf, coords, scale,
												selectionColor, false);
								}
							}

							// The axes pass adds the segment to the path through LineTools, which
							// also uses the block image. The selection pass draws the segment in
							// the selection colour when both ends are selected.
							if (shouldDrawPoly && blockImage != null && blockImage.length != 0) {
								if (showAxis) {
									pathDrawn = LineTools.line(gp, paintFlag,
											a, b, sMin, sMax, blockWidth,
											blockHeight, blockImage)
									|| pathDrawn;
								} else if (previousSelected && oneSelected) {
									if (forceDrawAllSpectral
											|| !BlockTools.isLineBlocked(blockImage, blockWidth,
													blockHeight, a, b)) {
										g2d.setColor(selectionColor);
										g2d.drawLine((int) a[0], (int) a[1], (int) b[0],
												(int) b[1]);
									}
								}
							}
							if (!shouldDrawPoly) {
								gp.moveTo(b[0], b[1]);
							}
							// Each point's colour is added at its screen x, so the path can be
							// stroked with a gradient, or with one colour if all points share it.
							mpg.addPoint(b[0], zl.getColor(j));
							shouldDrawPoly = true;
							previousSelected = oneSelected;
							a[0] = b[0];
							a[1] = b[1];
						}// for points
						// The path is stroked once per spectrum, and only if LineTools added at
						// least one segment.
						if (pathDrawn) {
							Color singleColor = mpg.getSingleColor();
							if (singleColor == null)
								g2d.setPaint(mpg);
							else
								g2d.setColor(singleColor);
							g2d.draw(gp);
						}
					} // zl
					layer.endCalculations();
				} //  i
				if (showSelection) {
					// Selection markers are drawn with the row's original transform.
					g2d.setTransform(oldAT);
					markSelectionObjects(g2d, selectionColor);
				}
			}// layer.visibleLayers>0
			blockImage = null;
			g2d.setTransform(oldAT);
		}

		/**
		 * Moves the scroll bar to the smallest root position of any selected spectrum in the
		 * visible, ready layers. Nothing happens in single mode or when no spectrum is selected.
		 */
		public void scrollToFirstSelected() {
			if (plotsToShow < 1)
				return;
			int layerCount = plotAxisLayerPanel.getLayerCount();
			int sIdx = -1;
			if (plotAxisLayerPanel.visibleLayers() > 0) {
				// go throuch all layers and all spectras to find the first index
				// of spectra selected
				for (int i = 0; i < layerCount; i++) {
					SpectralLayer layer = (SpectralLayer) plotAxisLayerPanel
							.getLayerAtIndex(i);
					if (!layer.isLayerVisible() || !layer.isLayerReady())//nothing to paint
						continue;
					Iterator<ZoneLeaf> it = layer.getRootIterator();
					int rIdx = -1;
					while (it.hasNext()) {
						ZoneArray zl = (ZoneArray) it.next();
						rIdx++;
						if (!zl.isSelected())
							continue;
						// Select minimum!!
						if (sIdx < 0 || rIdx < sIdx) {
							sIdx = rIdx;
						}
					}
				}
			}
			if (sIdx >= 0 && sIdx != scrollBar.getBarPos()) {
				scrollBar.setBarPos(sIdx);
			}
		}

		/**
		 * This is used to set the exact size of the plotZone on the electronic
		 * input device. Only call this if you really know what you are doing.
		 *
		 * @param newOrigoX
		 *            New origo for the zone.
		 * @param newOrigoY
		 *            New origo for the zone.
		 * @param zoneWidth
		 *            New plotting width for the zone.
		 * @param zoneHeight
		 *            New plotting height for the zone.
		 */
		@Override
		public boolean setPlotSize(int newOrigoX, int newOrigoY,
				int zoneWidth, int zoneHeight) {
			fullWidth = zoneWidth;
			fullHeight = zoneHeight;
			// Example: a 900 by 450 zone with 3 rows gives plotHeight 400 / 3 = 133. The plot
			// ground is 800 by 131, the x axis 800 by 50 and the y axis 100 by 131, all at the
			// same origin; paint supplies the offsets.
			plotHeight = fullHeight * 8 / 9;
			if (plotsToShow > 0)
				plotHeight /= plotsToShow;
			super.setPlotSize(newOrigoX, newOrigoY, fullWidth * 8 / 9,
					plotHeight - 2);

			plotXaxis.setPlotSize(newOrigoX, newOrigoY, fullWidth * 8 / 9,
					fullHeight / 9);
			plotYaxis.setPlotSize(newOrigoX, newOrigoY, fullWidth / 9,
					plotHeight - 2);
			return false;
		}

		/**
		 * Translate the screen (headset/mouse) coords into value of the plot.
		 */
		@Override
		public double[] translateToPlot(double cX, double cY, int plot) {
			return translateToPlot(new double[2], cX, cY, plot, getRange(0, plot),getRange(1, plot));
		}
		public double[] translateToPlot(double[] retval, double cX,
				double cY, int plot, AxisRange xrange, AxisRange yrange) {
			// Rows after the first are shifted up by their distance from the scroll position, so
			// cY becomes relative to row 0.
			if (plot > 0)
				cY -= plotHeight * (plot - scrollBar.getBarPos());
			// The x origin is moved right by width / 8, which equals the y axis width fullWidth /
			// 9 up to rounding. y is measured upward from the plot bottom as a fraction of the
			// height.
			retval[0] = xrange.transform(((cX - (origoX + width / 8)) / width));
			retval[1] = yrange.transform(((height + origoY - cY) / height));
			return retval;
		}
		@Override
		public void translateToScreenInt(int[] coords, double x,
				double y, int sIdx) {
			// The plot ground is drawn to the right of the y axis, so its width is added to x.
			super.translateToScreenInt(coords, x, y, sIdx);
			coords[0] = coords[0] + plotYaxis.getWidth();
		}
		/**
		 * Maps a row position to the secondary index of the spectrum shown there, or -1 outside
		 * the list. It rebuilds the visibility array on each call.
		 */
		private int getSecondaryIndex(int sIdx) {
			int[] array = getVisibilityArray();
			if (array != null && 0 <= sIdx && sIdx < array.length){
				return array[sIdx];
			}
			return -1;
		}
	}
}
