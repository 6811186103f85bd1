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

/**
 * Spectral plot window in which x is the 1-based point index and y the value. It can show one row
 * per spectrum with a scroll bar.
 */
public class FloatWindowSpectralOld extends FloatWindowPlot2D {

	private boolean[][] blockImage;
	private PlotZoneScroll scrollBar;
	protected Font spectraFont = null;
	private final SpectralAccessorPanel accessorPanel;
	private boolean showMultiSpectral = false;
	private boolean hasSameAxisRangeY = true;
	private int visibleRowCount = 4;
	private int textSize = 8;
	private int lineWidth = 1;

	/**
	 * Create using the data table and specific values.
	 */
	public FloatWindowSpectralOld(AbstractPlotBaseWindow source,
			PlotInit init, double excl, double min, double max, double round) {
		super(source, init, excl, min, max, round);
		this.selectionArray = new BooleanArray(getOriginalSize(isRowPrimary()));
		this.setAccessorPanel(accessorPanel = new SpectralAccessorPanel(this, init, null, null));
	}

	/**
	 * Create empty from stream
	 */
	public FloatWindowSpectralOld(RandomInputStream inStream,MapProperty mp) throws IOException {
		super(inStream, mp);
		// Saved selection flags are read only from streams newer than save version 89 that also
		// carry "selArr"; otherwise one cleared flag is created per original row or column.
		if (inStream.getSaveVersion() > 89 && mp.hasProperty ("selArr"))
			this.selectionArray = new BooleanArray(mp.getLVBooleanArray());
		else
			this.selectionArray = new BooleanArray(getOriginalSize(isRowPrimary()));
		// The "rs" flag is stored inverted, so this negation must stay paired with the negation in
		// SaveProperty; dropping either one flips the mode on every reload.
		showMultiSpectral = ! mp.getPropertyBoolean("rs", showMultiSpectral);
		visibleRowCount = mp.getPropertyInt("nr", visibleRowCount);
		hasSameAxisRangeY = mp.getPropertyBoolean("yrange", hasSameAxisRangeY);
		lineWidth = mp.getPropertyInt("lw", lineWidth);
		textSize = mp.getPropertyInt("tsize", textSize);
		this.setAccessorPanel(accessorPanel = new SpectralAccessorPanel(this, getPlotInit(), inStream, mp));
	}

	@Override
	public AbstractAxisLayer createLayer(PlotInit plotinit, int index) {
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
	public String getInfoAtIndex(AbstractAxisLayer my, int primary, int secondary) {
		ZoneArray rl;
		if (my==null)
			my = this.getLayer(0); // select first
		// Column -1 looks up the whole spectrum for the row rather than a single point.
		rl = (ZoneArray) this.getLeafAtIndex(my, -1, secondary);
		StringBuilder buff = new StringBuilder(20);
		if (rl != null) {
			buff.append(my).append("\n");
			String text = my.getComment(rl);
			if (text != null)
				buff.append(text).append("\n");
			buff.append("Spectr:").append(
							my.getDescription(0, (byte) 1, rl
									.getSecondaryIndex())).append("\n");

			int end = rl.getNoChildren();
			for (int i = 0; i < end; i++)
				if (rl.getPrimaryIndex(i) == primary) {
					buff
							.append("Descr: ")
							.append(
									my.getDescription(0,
											(byte) 0, my
													.getPrimaryIndexArray()[i]))
							.append("\n");
					buff.append("X: ").append(
							NiceDataFormat.toString(rl.getValue(i,
									(byte) 0))).append("\n");
					buff.append("Y: ").append(
							NiceDataFormat.toString(rl.getValue(i,
									(byte) 1))).append("\n");
					break;
				}
		}
		return buff.toString();
	}

	/**
	 * Find the minimum and maximum value of one of the variables.
	 *
	 * @param vIdx Which variable index used.
	 * @return Vector of minimum and maximum or same value if only one.
	 */
	@Override
	public double[] getMinmax(int vIdx, int sIdx) {
		// With a single y range, sIdx is ignored and the range covers every spectrum.
		if (getRanges(1).size() <= 1)
			sIdx = -1;
		double[] ret = new double[] { 0, 0 };
		if (this.plotAxisLayerPanel == null)
			return ret;
		if (vIdx == 1) {
			boolean first = true;
			int end = this.plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < end; i++) {
				SpectralLayer my = (SpectralLayer) this.plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (my == null || my.isSubLayer())
					continue;

				my.beginCalculations();
				List rl = my.getRootList();
				int rIdx = -1;
				for (Iterator it = rl.iterator(); it.hasNext();) {
					ZoneLeaf zl = (ZoneLeaf) it.next();
					rIdx++;
					if (sIdx >= 0 && sIdx != rIdx)
						continue;

					int end2 = zl.getNoChildren();
					for (int j = 0; j < end2; j++) {
						if (zl.isMissing(j))
							continue;

						double actual = zl.getValue(j, (byte) vIdx);
						if (Double.isInfinite(actual) || Double.isNaN(actual))
							continue;

						// The first finite value seeds both bounds. If no finite value exists,
						// {0,0} is returned.
						if (first) {
							first = false;
							ret[0] = actual;
							ret[1] = actual;
						} else if (ret[0] > actual) {
							ret[0] = actual;
						} else if (ret[1] < actual) {
							ret[1] = actual;
						}
					}// for children
				} // for leafs
				my.endCalculations();
			}
			return ret;
		} else {
			// The x range is 0 up to the list size of the first main layer.
			ret[0] = 0;

			int end = this.plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < end; i++) {
				SpectralLayer my = (SpectralLayer) this.plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (my == null || my.isSubLayer())
					continue;
				ret[1] = my.getListSize();
				return ret;
			}
			return ret;
		}
	}

	@Override
	public int getSelectedObjectCount() {
		// Counts the selected spectra times the selected point columns, so it is zero when either
		// the spectrum list or the point flags are empty.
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
		if (accessorPanel == null)
			return;
		Map smb = accessorPanel.getSettingsBoxMap();
		if (smb != null)
			for (Iterator it = smb.values().iterator(); it.hasNext();)
				((AbstractPlotSettingsBox) it.next()).forceUpdate();
	}

	@Override
	public void mouseDragged(MouseEvent arg0) {
		// Outside layout mode the scroll bar sees the drag first; super gets it only if not
		// consumed.
		if (!isLayoutEnable())
			scrollBar.mouseDragged(arg0);
		if (!arg0.isConsumed())
			super.mouseDragged(arg0);
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// A press inside the scroll bar goes only to the scroll bar.
		if (scrollBar.isInside(arg0.getX(), arg0.getY()) && !isLayoutEnable())
			scrollBar.mousePressed(arg0);
		else
			super.mousePressed(arg0);
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		if (!isLayoutEnable())
			scrollBar.mouseReleased(arg0);
		if (!arg0.isConsumed()) {
			if (SwingUtilities.isLeftMouseButton(arg0)) {
				// After the rubberband ends, the event is consumed, so super receives it already
				// marked handled.
				if (rubberband != null && !arg0.isConsumed()) {
					rubberbandEnded(rubberband, arg0.getModifiersEx(), arg0);
					rubberband.clear();
					arg0.consume();
				}// if
			}// if
			super.mouseReleased(arg0);
		}
	}

	public void rubberbandEnded(AbstractRubberband rb, int modifiers,
			MouseEvent evt) {
		Rectangle rect = rb.getBoundingBox();
		boolean shiftDown = (modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
		boolean ctrlDown = (modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		int x = rect.x;
		int y = rect.y;
		if (rb.getType() == 0) {
			// do the real work (selection)
			if (!ctrlDown && !shiftDown)
				selectedItems(this.selectionList, false, false);
			Iterator zit = collectRectangleFromScreen(x, y, rect.width,
					rect.height, false, rb.getRubberType()).iterator();

			int[] temp = new int[2];
			while (zit.hasNext()) {
				boolean added = false;
				ZoneArray rarr = (ZoneArray) zit.next();
				int secIdx = rarr.getSecondaryIndex();
				int podx = rarr.getFirstTagged();
				while (podx >= 0) {
					int cpIdx = rarr.getPrimaryIndex(podx);
					// x is podx + 1 because point positions start at 1.
					this.plotGround.translateToScreenInt(temp, podx + 1,
							rarr.getValue(podx, cpIdx, secIdx, (byte) 1), 0);
					if (mustBeBoundedInSelection() && !rb.isInside(temp[0], temp[1])) {
						podx = rarr.getNextTagged(podx);
						continue;
					}
					// Ctrl+shift over a selected point deselects it. Ctrl alone, or ctrl+shift
					// over an unselected point, leaves it unchanged; without both keys, visible
					// points are selected.
					if (ctrlDown && this.selectionArray.get(cpIdx)) {
						if (shiftDown)
							this.selectionArray.set(cpIdx, false);
					} else if (!ctrlDown || !shiftDown) {
						if (!rarr.isVisible(podx)) {
							podx = rarr.getNextTagged(podx);
							continue;
						}
						this.selectionArray.set(cpIdx);
						// The list holds each spectrum once; added avoids repeated contains scans
						// for the same spectrum.
						if (!added && !this.selectionList.contains(rarr)) {
							this.selectionList.add(rarr);
						}
						added = true;
					}
					podx = rarr.getNextTagged(podx);
				}// for found elements
			}
			selectedItems(this.selectionList, true, true);
			repaintPlot((byte) 2);

		} else if (rb.getType() == 1) {
			// do the zoom
			if (rb instanceof RubberbandNormal) {
				RubberbandNormal bv = (RubberbandNormal) rb;
				// A zero-width band zooms with step -3, any other width with +3.
				double p = (bv.getBWidth() == 0) ? -3.0
						: 3.0;
				double[] cords = translateToPlot(rect.x, rect.y);
				int plot = plotGround.getPlotUnderCoords(rect.x, rect.y);
				zoomContinuous(cords[0], cords[1], p, plot);
			} else {
				// The plot is chosen from the edge where the drag started, not where it was
				// released.
				if (rect.y == evt.getY())
					y = rect.y + rect.height - 1;
				else
					y = rect.y;
				int plot = plotGround.getPlotUnderCoords(rect.x, y);
				double[] xy = translateToPlot(rect.x, rect.y
						+ rect.height, plot);
				double[] XY = translateToPlot(rect.x + rect.width, rect.y, plot);
				// A rectangle flat in either axis is treated as a click zoom: +3 with shift or
				// ctrl, otherwise -3.
				if (Double.compare(xy[0], XY[0]) == 0
						|| Double.compare(xy[1], XY[1]) == 0) {
					double p = (shiftDown || ctrlDown) ? 3.0
							: -3.0;
					double[] cords = translateToPlot(rect.x, rect.y);
					zoomContinuous(cords[0], cords[1], p, plot);
				} else {
					getRange(0, plot).setMinMax(
							xy[0], XY[0]);
					getRange(1, plot).setMinMax(
							xy[1], XY[1]);
				}
			}
			calculateAndRepaintSetAxis(true, false);
		}
	}

	@Override
	public void SaveProperty(RandomOutputStream os) throws IOException {
		super.SaveProperty(os);
		os.writePropertyBooleanArray("selArr", selectionArray.getInternalArray());
		// Written negated to match the load in the stream constructor; keep both sides symmetric.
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
		// Every element is treated as a ZoneArray.
		for (ZoneArray zarr : (Iterable<ZoneArray>) (Iterable) arr)
			zarr.setSelected(val);
		if (!val) {
			// Deselecting clears every point flag, not only those belonging to arr.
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
	public void setCreated(AbstractWindow_GUI ng, boolean created) {
		super.setCreated(ng, created);
		accessorPanel.setCreated(ng, created);
	}

	@Override
	public void setSettingBoxOption(byte msg, Object[] option) {
		super.setSettingBoxOption(msg, option);
		accessorPanel.setSettingsBoxOption(msg, option);
	}

	public void setShowMultiSpectral(boolean doShow) {
		showMultiSpectral = doShow;
		ArrayList ranges = getRanges(1);
		// A single plot, or shared y ranges, needs only the first y range; the rest are discarded.
		if ((!showMultiSpectral || hasSameAxisRangeY)
				&& ranges.size() > 1) {
			AxisRange old = (AxisRange) ranges.get(0);
			ranges.clear();
			ranges.add(old);
		}
		this.calculateAxisTicks(1, true, true);
	}

	public void setSpectralFontSize(int size) {
		textSize = size;
		// A new font is built only when the size differs from the current one.
		if (spectraFont == null || spectraFont.getSize() != textSize)
			spectraFont = new Font("SansSerif", Font.PLAIN, textSize);
	}

	public void setSpectralLineWidth(int width) {
		lineWidth = width;
	}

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
	public void translateToScreenInt(int[] cords, ZoneLeaf rel) {
		int secIdx = rel.getSecondaryIndex();
		ZoneArray rarr = (ZoneArray) rel;
		int podx = rarr.getFirstTagged();
		// With no tagged point, cords are left unchanged.
		if (podx < 0)
			return;
		int cpIdx = rarr.getPrimaryIndex(podx);
		this.plotGround.translateToScreenInt(cords, podx + 1,
				rarr.getValue(podx, cpIdx, secIdx, (byte) 1), 0);
	}
	/**
	 * Do nothing for this one.
	 */
	@Override
	public void updateLabels() {
	}
	@Override
	protected void cleanUpChild() {
		if(accessorPanel != null)
			accessorPanel.cleanUp();
		super.cleanUpChild();
	}

	@Override
	protected PlotGrid createPlotGround() {
		return new PlotSpectral(0, 0, Color.white);
	}
	@Override
	protected void doQuickInteraction(ZoneLeaf rel) {
		ZoneArray zarr = (ZoneArray)rel;
		Project_GUI ng = plot.getPlot_GUI().getProject_GUI();
		if (ng != null) {
			if(zarr != null){
				int plotIdx = zarr.getFirstTagged();
				ng.doQuickInteraction(this, getPrimaryMatrixTag(), zarr.getSecondaryIndex(), getSecondaryMatrixTag(), zarr.getPrimaryIndex(plotIdx));
			}else{
				ng.doQuickInteraction(this,-1,-1,-1,-1);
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
		AbstractAxisLayer my = zl.getLayer();
		buff.append("<tr><th colspan=\"2\">").append(my.toString()).append(
				"</th></tr>");
		String text = my.getComment(zl, "<br>");
		if (text != null)
			buff.append("<tr><td colspan=\"2\">").append(text).append("</td></tr>");
		buff.append("<tr><td>Spectr:</td><td>").append(
				my.getDescription(0, (byte) 1, zl
						.getSecondaryIndex())).append("</td></tr>");

		if (zl instanceof ZoneArray) {
			ZoneArray rarr = (ZoneArray) zl;
			int podx = rarr.getFirstTagged();
			for (int i = 0; i < my.getDescriptionCount(); i++) {
				buff.append(
						"<tr><td>"
								+ my.getDescriptionTitle(i)
								+ ":</td><td>"
								+ my.getDescription(i,
										(byte) 0, my
												.getPrimaryIndexArray()[podx]))
						.append("</td></tr>");
			}
			buff.append("<tr><td>X:</td><td>").append(
					NiceDataFormat.toString(rarr
							.getValue(podx, (byte) 0)))
					.append("</td></tr>");
			buff.append("<tr><td>Y:</td><td>").append(
					NiceDataFormat.toString(rarr
							.getValue(podx, (byte) 1)))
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
		addPlotZone(plotGround = createPlotGround(), 4);
		// The scroll bar is added hidden and only shown in multi-row mode.
		addPlotZone(scrollBar = new PlotZoneScroll(Color.white, 0.1, 8D / 9D,
				true), 3);
		scrollBar.show(false); // not visible per default
		addPlotZone(new PlotZoneText(Color.white, 0, 0.1, false), 0);
		// enable ttm of this window
		ToolTipManager.sharedInstance().registerComponent(this);

	}

	@Override
	protected void interactiveSelectionFinished(byte selType) {
		scrollToFirstSelected();
		// The selection type is always passed on as 7, whatever selType was.
		super.interactiveSelectionFinished((byte) 7);
	}

	@Override
	protected void preparePaint(Graphics2D g2d, double tr) {
		super.preparePaint(g2d, tr);
		//first the axis labels
		int gap = getDescriptionCount();
		// replace the tick labels with the descriptions
		int before = -1;
		double ma = getXmax();
		double maxWidth = 0;
		FontMetrics fm = g2d.getFontMetrics();
		AxisRange xRange = getRange(0, 0);
		double distance = xRange.getTickGap();
		List tickList = xRange.getTickList();
		synchronized (tickList) {
			for (Iterator it = tickList.iterator(); it.hasNext();) {
				TickInfo ti = (TickInfo) it.next();
				// Ticks are snapped to integer positions. Duplicates, positions outside 0..gap and
				// positions at or past the x maximum are dropped, except a tick exactly at 0,
				// which is skipped but kept. Position k is labelled with description k - 1 because
				// x starts at 1.
				int pos = (int) Math.round(ti.pos);
				if (pos == before || pos < 0 || pos > gap
						|| ti.pos >= ma) {
					if (Double.compare(ti.pos, 0) != 0)
						it.remove();
					continue;
				}
				ti.text = pos == 0 && distance > 10 ? getDescription(0)
						: getDescription(pos - 1);
				ti.pos = pos;
				before = pos;
				double size = fm.stringWidth(ti.text);
				if (maxWidth < size)
					maxWidth = size;
			}
		}

		// calculate min width of chars;
		double minWidth = plotGround.translateToScreenDouble(xGap, 0, 0)[0]
				- plotGround.translateToScreenDouble(0, 0, 0)[0];
		minWidth *= 0.9; //add a little space
		// If every label is empty, maxWidth is 0, this gives infinity, and the width limit has no
		// effect.
		minWidth /= maxWidth;
		if (textRelative > minWidth)
			textRelative = minWidth;
		double minHeight = this.plotXaxis.getHeight() - 5 * tr;

		// calculate min heigth of chars;
		minHeight *= 0.97;
		minHeight /= fm.getHeight();
		if (textRelative > minHeight)
			textRelative = minHeight;
		if (textRelative > tr)
			textRelative = tr;
		if (textRelative < 1.2)
			textRelative = 1.2;
	}

	private class PlotSpectral extends PlotGrid {

		private int plotHeight;
		private int plotsToShow = -1;
		private int fullWidth = 0;
		private int fullHeight = 0;
		private final double[] sMin = new double[2];
		private final double[] sMax = new double[2];

		/**
		 * Construct new Plot Ground zone for a plot.
		 */
		public PlotSpectral(double start, double excl, Color color) {
			super(color, start, excl);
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
		 * @param bSelect     If true only none selected point collected.
		 */
		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean bSelect) {
			return collectRectangleFromData(sMin, sMax, bSelect, -1, (byte)0);
		}
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean bSelect, int sIdx, byte rubberType) {
			return collectRectangleFromData(sMin, sMax, bSelect, sIdx, rubberType, getRange(0,0), getRange(1,0));
		}
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] sMin,
				double[] sMax, boolean bSelect, int sIdx, byte rubberType, AxisRange xrange, AxisRange yrange) {
			LinkedList<ZoneLeaf> foundList = new LinkedList<ZoneLeaf>();
			LinkedList<ZoneLeaf> closestList = new LinkedList<ZoneLeaf>();
			// Point j sits at x = j + 1, so the index window runs from floor(sMin) - 1 up to
			// ceil(sMax). For example, sMin 3.4 and sMax 6.2 scan j 2..5, which is x 3..6; points
			// outside the window are untagged.
			int start = (int) sMin[0] - 1;
			if (start < 0)
				start = 0;
			int end = (int) Math.ceil(sMax[0]);
			if (end < 0)
				end = 0;
			float[] mp = new float[3];
			mp[0] = ((float) (sMax[0] + sMin[0])) * 0.5f;
			mp[1] = ((float) (sMax[1] + sMin[1])) * 0.5f;
			final float maxShortLenGood = 5f;
			float[] b1 = new float[3];
			float[] b2 = new float[3];
			int end2 = plotAxisLayerPanel.getLayerCount();
			for (int i = 0; i < end2; i++) {
				SpectralLayer my = (SpectralLayer) plotAxisLayerPanel
						.getLayerAtIndex(i);
				if (my == null || my.isSubLayer() || !my.isLayerReady())
					continue;
				Iterator lit = my.getRootIterator();

				int rIdx = -1;
				// try to find points within the rectangle
				while (lit.hasNext()) {
					rIdx++;
					ZoneLeaf zl = (ZoneLeaf) lit.next();
					if (sIdx >= 0 && rIdx != sIdx)
						continue; // wrong spectra
					boolean added = false;
					boolean nearAdded = false;
					int prevPodx = -1;

					int end3 = zl.getNoChildren();
					// set all points outside the range to false
					for (int j = 0; j < start && j < end3; j++)
						zl.setTagged(j, false);
					for (int j = end; j < end3; j++)
						zl.setTagged(j, false);
					for (int j = start; j < end && j < end3; j++) {
						b2[0] = j + 1f;// x positions start at 1
						b2[1] = (float) zl.getValue(j,
								(byte) 1);

						// Since only selecting none selected points!!
						if (!zl.isVisibleAndNotMissing(j)
								|| (selectionArray.get(zl.getPrimaryIndex(j)) && bSelect)) {
							zl.setTagged(j, false);
							continue;
						}

						boolean marked = (b2[0] >= sMin[0]
								&& b2[0] <= sMax[0]
								&& b2[1] >= sMin[1] && b2[1] <= sMax[1]);
						// A spectrum is added once, at its first point inside the rectangle. The
						// first real hit discards the near-line candidates gathered so far.
						if (marked && !added) {
							if (nearAdded) {
								closestList.clear();
								nearAdded = false;
							}
							added = true;
							foundList.add(zl);
						}
						zl.setTagged(j, marked);
						// The nearest-line fallback runs only while no spectrum has any point
						// inside the rectangle. The rectangle midpoint is projected onto the
						// segment from the previous point to this one; t must lie in [0,1],
						// meaning the foot falls on the segment.
						if (prevPodx >= 0 && foundList.isEmpty()) {
							float[] a = MatrixFuncs.minus(b2, b1);
							float actualp3 = MatrixFuncs.dot(MatrixFuncs
									.minus(mp, b1), a)
									/ MatrixFuncs.dot(a, a);
							if (actualp3 >= 0f && actualp3 <= 1f) {
								float[] p4 = MatrixFuncs.minus(mp, MatrixFuncs
										.plus(b1, MatrixFuncs.scale(a, actualp3)));
								// The offset is scaled from data units to pixels so the 5-pixel
								// limit holds at any zoom level.
								p4[0] *= xrange.getDivAbs();
								p4[1] *= yrange.getDivAbs();

								p4[0] *= width;
								p4[1] *= height;
								float distance = (float) Math.sqrt((p4[0] * p4[0])
										+ (p4[1] * p4[1]));
								if (distance <= maxShortLenGood) {
									if (!nearAdded) {
										closestList.add(zl);
										nearAdded = true;
									}
									// Only the segment end nearer the projected foot is tagged.
									if (actualp3 < 0.5f)
										zl.setTagged(prevPodx, true);
									else
										zl.setTagged(j, true);
								}
							}
						}

						// swap vectors
						float[] t = b1;
						b1 = b2;
						b2 = t;
						prevPodx = j;

					}// for points

				}// for spectras
			}// for layer

			// Near-line candidates are returned only when no point fell inside the rectangle.
			if (foundList.isEmpty()) {
				foundList = closestList;
			}
			return foundList;
		}

		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromScreen(int sx, int sy, int width,
				int height, boolean bSelect, byte rubberType) {
			double[] sMin = new double[2];
			double[] sMax = new double[2];
			if (plotsToShow < 1) {
				AxisRange xrange = getRange(0,0);
				AxisRange yrange = getRange(1,0);
				translateToPlot(sMin, sx, sy + height, 0, xrange,yrange);
				translateToPlot(sMax, sx + width, sy, 0,xrange,yrange);
				return collectRectangleFromData(sMin, sMax, bSelect, -1,rubberType,xrange,yrange);
			}
			LinkedList<ZoneLeaf> ret = new LinkedList<ZoneLeaf>();
			int oY = origoY;
			int end = plotsToShow;
			// In multi-row mode, the rectangle is cut to each row band in turn. Row i maps to plot
			// sIdx = i + barPos, and each row is searched with its own axis ranges.
			for (int i = 0; i < end; i++, oY += plotHeight) {
				int my1 = sy;
				int my2 = sy + height;
				if (!(my1 < oY + plotHeight && my2 >= oY))
					continue;
				if (my1 < oY)
					my1 = oY;
				if (my2 >= oY + plotHeight)
					my2 = oY + plotHeight - 1;
				int sIdx = i + scrollBar.getBarPos();
				int realSpectra = getSecondaryIndex(sIdx);
				if (realSpectra < 0)
					continue;
				AxisRange xrange = getRange(0,sIdx);
				AxisRange yrange = getRange(1,sIdx);

				translateToPlot(sMin, sx, my2, sIdx,xrange,yrange);
				translateToPlot(sMax, sx + width, my1, sIdx,xrange,yrange);
				ret.addAll(collectRectangleFromData(sMin, sMax, bSelect, sIdx,rubberType,xrange,yrange));
			}
			return ret;
		}

		@Override
		public int getOrigoY(int sIdx) {
			// A row's origin is offset by its distance from the first scrolled-in row.
			return origoY + plotHeight * (sIdx - scrollBar.getBarPos());
		}

		public int getPlotHeight() {
			return plotYaxis.getHeight();
		}

		@Override
		public int getPlotUnderCoords(double cX, double cY) {
			if (plotsToShow < 1)
				return 0;
			// Example: origoY 10, plotHeight 50, barPos 2 and cY 130 give (120 / 50) = 2, so row
			// 4.
			return (int) ((cY - origoY) / plotHeight)
					+ scrollBar.getBarPos();
		}
		public int getPlotWidth() {
			return plotXaxis.getWidth();
		}
		public int[] getVisibilityArray() {
			int lc = plotAxisLayerPanel.getLayerCount();
			if (lc == 0)
				return null;
			AbstractAxisLayer layer = (AbstractAxisLayer) plotAxisLayerPanel
					.getLayerAtIndex(0); // use first layer
			if (layer == null)
				return null;
			// Lists the secondary indices of objects whose root leaf is visible in at least one
			// main layer. Returns null when there are no layers.
			int size = (int) (layer.getNrObjects());
			ArrayList<Integer> ret = new ArrayList<Integer>(size);
			ArrayList<Iterator> rlIts = new ArrayList<Iterator>(lc);
			for (int i = 0; i != lc; i++)
				rlIts.add(((AbstractAxisLayer) plotAxisLayerPanel
						.getLayerAtIndex(i)).getRootIterator());
			for (int i = 0; i < size; i++) {
				boolean add = false;
				int secIdx = i;
				for (int j = 0; j < lc && !add; j++) {
					AbstractAxisLayer op = (AbstractAxisLayer) plotAxisLayerPanel
							.getLayerAtIndex(j);
					if (op == null || op.isSubLayer())
						continue;
					Iterator it = rlIts.get(j);
					if (!it.hasNext()) {
						continue;
					}
					ZoneLeaf zl = (ZoneLeaf) it.next();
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
				retArr[i] = (Integer) ret.get(i);
			return retArr;
		}

		@Override
		public boolean isInside(int rx, int ry) {
			return rx >= origoX && rx < origoX + fullWidth && ry >= origoY
					&& ry < origoY + fullHeight;
		}

		@Override
		public void paint(Graphics2D g2d, byte paintFlag, double scale) {
			ArrayList ranges = getRanges(1);
			int end = plotAxisLayerPanel.getLayerCount();
			if (end <= 0)
				return;
			// Separate y ranges are created lazily, one clone of range 0 per object, only when
			// multi-row mode with unshared ranges is active and only one range exists yet.
			if (showMultiSpectral && !hasSameAxisRangeY
					&& ranges.size() <= 1) {
				try {
					for (int i = 1; i < plotAxisLayerPanel.getLayerAtIndex(0)
							.getNrObjects(); i++)
						ranges.add(((AxisRange)ranges.get(0)).clone());
				} catch (CloneNotSupportedException e) {
					ErrorHandler.logAndShowEvinceErrorDialogForException(e);
				}
				calculateAxisTicks(1,true,true);
			}
			PlotImages.setBorderColor(getObjectBorderColor());
			int[] visibleArray = null;
			if (showMultiSpectral) {
				// The plot size is recomputed only when the row count changes. Leaving multi-row
				// mode hides the scroll bar and resets it to the top.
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
				// Paints rows barPos..barPos + plotsToShow - 1, stopping at the number of visible
				// spectra, each one plotHeight below the previous.
				for (int i = start;(i < start + plotsToShow && i<visibleArray.length); i++) {
					paint(g2d, paintFlag, scale, i, visibleArray[i]);
					g2d.translate(0, plotHeight);
				}
			} else {
				paint(g2d, paintFlag, scale, -1, -1);
				g2d.translate(0, plotHeight);
			}

			// The x axis is painted once, below the last row and right of the y axis.
			if ((paintFlag & 1) == 1) {
				g2d.translate(plotYaxis.getWidth(), 0);
				plotXaxis.paintZone(g2d, paintFlag, scale);
			}
			g2d.setTransform(oAT);
		}
		public void paint(Graphics2D g2d, byte paintFlag, double scale,
				int sIdx, int secFilter) {
			resolveResourceNode();
			g2d.setClip(null);
			AffineTransform oldAT = g2d.getTransform();
			final boolean showAxis = (paintFlag & 1) == 1;
			final boolean showSelection = (paintFlag & 2) == 2;
			final boolean forceDrawAllSpectral = (paintFlag & 8) == 8;
			double sqrWidth = getBlockImageWidth();
			double sqrHeight = getBlockImageHeight();
			// When flag 1 is clear only the selection overlay is painted, and the y axis and
			// background are skipped.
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
				PlotImages.setBlockImage((int) sqrWidth, (int) sqrHeight);
			} else
				g2d.translate(plotYaxis.getWidth(), 0);
			// A fresh block image is allocated on every paint and released at the end.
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

				// Flag 0x20 turns off clipping to the data area.
				if ((paintFlag & 0x20) != 0x20) {
					// set clip to speedup things
					g2d.setClip((int) sMin[0], (int) sMax[1],
							(int) (sMax[0] - sMin[0]), (int) (sMin[1] - sMax[1]));
				}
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
					SpectralLayer my = (SpectralLayer) plotAxisLayerPanel
							.getMainLayer(i);
					if (!my.isLayerReady())//nothing to paint
						continue;
					g2d.setStroke(my.getLineStyle().getStroke());
					my.beginCalculations();
					PlotImages.incBlockIndex();
					for (Iterator rit = my.getRootIterator(); rit.hasNext();) {
						ZoneLeaf zl = (ZoneLeaf) rit.next();
						int realSecIdx = zl.getSecondaryIndex();
						// This relies on root leaves being ordered by ascending secondary index:
						// once past the filter, no later leaf can match.
						if (secFilter >= 0 && realSecIdx > secFilter)
							break; // only one row to paint
						if (secFilter >= 0 && realSecIdx < secFilter)
							continue;
						if (secFilter >= 0 && showAxis) {
							g2d.setColor(Color.gray);
							AffineTransform at = g2d.getTransform();
							g2d.translate(origoX, origoY);
							g2d.scale(scale, scale);
							g2d.drawString(my.getDescription(0,
									(byte) 1, zl
											.getSecondaryIndex()), 4, (10+(spectraFont.getSize()/2)));
							g2d.setTransform(at);
							g2d
									.setFont(AxisFont);
						}
						int actEnd = zl.getNoChildren();
						// A ZoneArray starts a fresh path and gradient at the first index. Any
						// other leaf keeps j from the previous leaf.
						if (zl instanceof ZoneArray) {
							pathDrawn = false;
							shouldDrawPoly = false;
							gp.reset();
							j = start;
							mpg = new MultiPointGradient(true);
						} else {
							// a plain leaf only paints the point at the current index
							actEnd = j + 1;
						}
						boolean oneSelected = false;
						boolean old = false;
						boolean parent = zl.isSelected();
						for (; j < end
								&& j < actEnd; j++) {
							SpectralLayer sLayer = (SpectralLayer) zl.getLayer(j);
							if (!zl.isVisibleAndNotMissing(j) || !sLayer.isLayerVisible()) {
								// A hidden or missing point breaks the polyline, so the next
								// visible point starts a new subpath with moveTo.
								if (shouldDrawPoly) {
									if (showSelection && old)
										old = false;
									shouldDrawPoly = false;
								}
								continue;
							}
							int cIdx = zl.getPrimaryIndex(j);
							translateToScreenDouble(b, j + 1, zl.getValue(j, cIdx,
									realSecIdx, (byte) 1), xrange, yrange);
							boolean checkSelection = sLayer.hasShapes();
							if (checkSelection
									|| ((parent || hasSelection) && showSelection)) {
								boolean last = selectionArray.get(cIdx);
								// A point counts as selected if its spectrum is selected and
								// either no point flags are set or this point's flag is set. It
								// also counts if its flag is set while no spectrum is selected.
								boolean select = (parent && (!hasSelection || last))
										|| (last && !hasSelectedObjects);
								oneSelected = select;
							}
							if (checkSelection) {
								templeaf.setLayer(sLayer);
								templeaf.setIndex(cIdx, realSecIdx);
								templeaf.setColor(zl.getColor(j));
								sLayer.initLeaf(templeaf);
								int[] cord = new int[] { (int) b[0], (int) b[1] };
								if ((paintFlag & 1) == 1) {
									PlotImages.drawAccelerated(getResourceNode(templeaf), g2d,
											templeaf, cord, scale, showBorders);
								} else if (showSelection && oneSelected) {
									// paint selection
									if (b[0] > 2 && b[1] > 2 && b[0] < sMax[0]
									         && b[1] < sMin[1])
										PlotImages.drawSelection(g2d, templeaf, cord, scale,
												selectionColor, false);
								}
							}

							// With axes drawn, the segment is added to the path through the block
							// image. In a selection-only pass, a segment is drawn only when both
							// ends are selected and it is not blocked, unless flag 8 forces it.
							if (shouldDrawPoly && blockImage != null && blockImage.length != 0) {
								if (showAxis) {
									pathDrawn = LineTools.line(gp, paintFlag,
											a, b, sMin, sMax, sqrWidth,
											sqrHeight, blockImage)
									|| pathDrawn;
								} else if (old && oneSelected) {
									if (forceDrawAllSpectral
											|| !BlockTools.isLineBlocked(blockImage, sqrWidth,
													sqrHeight, a, b)) {
										g2d.setColor(selectionColor);
										g2d.drawLine((int) a[0], (int) a[1], (int) b[0],
												(int) b[1]);
									}
								}
							}
							if (!shouldDrawPoly) {
								gp.moveTo(b[0], b[1]);
							}
							mpg.addPoint(b[0], zl.getColor(j));
							shouldDrawPoly = true;
							old = oneSelected;
							a[0] = b[0];
							a[1] = b[1];
						}// for points
						if (pathDrawn) {
							// A single-colour gradient is painted as a plain colour; otherwise the
							// gradient itself is the paint.
							Color tt = mpg.getSingleColor();
							if (tt == null)
								g2d.setPaint(mpg);
							else
								g2d.setColor(tt);
							g2d.draw(gp);
						}
					} // zl
					my.endCalculations();
				} //  i
				if (showSelection) {
					g2d.setTransform(oldAT);
					markSelectionObjects(g2d, selectionColor);
				}
			}// layer.visibleLayers>0
			blockImage = null;
			g2d.setTransform(oldAT);
		}

		public void scrollToFirstSelected() {
			if (plotsToShow < 1)
				return;
			int end2 = plotAxisLayerPanel.getLayerCount();
			int sIdx = -1;
			if (plotAxisLayerPanel.visibleLayers() > 0) {
				// go throuch all layers and all spectras to find the first index
				// of spectra selected
				for (int i = 0; i < end2; i++) {
					SpectralLayer my = (SpectralLayer) plotAxisLayerPanel
							.getLayerAtIndex(i);
					if (!my.isLayerVisible() || !my.isLayerReady())//nothing to paint
						continue;
					Iterator lit = my.getRootIterator();
					int rIdx = -1;
					while (lit.hasNext()) {
						ZoneArray zl = (ZoneArray) lit.next();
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
		 * @param zoneHeigth
		 *            New plotting height for the zone.
		 */
		@Override
		public boolean setPlotSize(int newOrigoX, int newOrigoY,
				int zoneWidth, int zoneHeigth) {
			fullWidth = zoneWidth;
			fullHeight = zoneHeigth;
			// Layout example: fullHeight 900 with 4 rows gives plotHeight 800 / 4 = 200. Each plot
			// is 198 tall, leaving a 2-pixel gap; the x axis takes 100 and the y axis takes a
			// ninth of the width.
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
		 * Translate the screen (headset/mouse) cords into value of the plot.
		 */
		@Override
		public double[] translateToPlot(double cX, double cY, int plot) {
			return translateToPlot(new double[2], cX, cY, plot, getRange(0, plot),getRange(1, plot));
		}
		public double[] translateToPlot(double[] retval, double cX,
				double cY, int plot, AxisRange xrange, AxisRange yrange) {
			// Plots after the first are shifted up by the rows above them relative to the scroll
			// position.
			if (plot > 0)
				cY -= plotHeight * (plot - scrollBar.getBarPos());
			retval[0] = xrange.transform(((cX - (origoX + width / 8)) / width));
			retval[1] = yrange.transform(((height + origoY - cY) / height));
			return retval;
		}
		@Override
		public void translateToScreenInt(int[] cord, double startdPos,
				double rel, int sIdx) {
			super.translateToScreenInt(cord, startdPos, rel, sIdx);
			// The plot ground starts right of the y axis, so screen x is shifted by its width.
			cord[0] = cord[0] + plotYaxis.getWidth();
		}
		private int getSecondaryIndex(int sIdx) {
			int[] array = getVisibilityArray();
			// Indices outside the visible list map to -1, which callers treat as no spectrum.
			if (array != null && 0 <= sIdx && sIdx < array.length){
				int[] tempVisibilityArray = getVisibilityArray();
				if(tempVisibilityArray != null)
					return tempVisibilityArray[sIdx];
			}
			return -1;
		}
	}
}
