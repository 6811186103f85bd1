/*
 * Draws a radar chart: each ready, visible layer places its visible objects on spokes spread
 * evenly around the centre, starting at angle pi/2, with the object's value as its distance from
 * the centre, and can join them into a closed polygon. The spoke count is the largest number of
 * visible objects in any such layer, so every layer shares the same angular step. Painting,
 * tooltips and rectangle selection read a leaf's spoke from getSpokes, while getLeaf counts spokes
 * itself as it walks each layer's leaves. The inner RadarChart grid paints in passes chosen by
 * flag bits and answers point and rectangle queries through the outer window's getLeaf and
 * translateToScreenInt.
 */
package se.telsatia.map.plot.axisplot.plot2D.radar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.NiceDataFormat;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.datainfo.InnerColumnBoolean;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlotRadius2D;
import se.telsatia.map.plot.axisplot.plot2D.PlotImages;
import se.telsatia.map.plot.axisplot.plot2D.scatter.FloatWindowScatter;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.rubberband.RubberbandNormal;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;

public class FloatWindowRadar extends FloatWindowPlotRadius2D {
	/**
	 * Reused screen-coordinate buffer; each paintLeaf call overwrites it with the point it just
	 * drew.
	 */
	private final int[] plotscreen = new int[2];
	
	public FloatWindowRadar(AbstractPlotBaseWindow absWindow, PlotInit plotInit, double x, double y, double width,
			double height) {
		super(absWindow, plotInit, x, y, width, height);	
	}
	
	public FloatWindowRadar(final RandomInputStream ris, MapProperty property) throws IOException {
		super(ris, property);	
	}
	
	@Override
	public AbstractAxisLayer createLayer(PlotInit plotInit, int colorIndex) {
		return new RadarLayer(this, plotInit, null, null, colorIndex);
	}
	
	@Override
	public String getInfoAtIndex(AbstractAxisLayer alayer, int primary, int secondary) {
		// With no layer given, the first layer is used.
		if (alayer == null){
			alayer = getLayer(0);
		}
		
		ZoneLeaf leaf =getLeafAtIndex(alayer, primary, secondary);

		StringBuilder sb = new StringBuilder(20);
		
        // Type 0 leaves get layer, comment, descriptions and value; any other leaf gets only its
        // first two values as X and Y.
        if (leaf != null && leaf.getType() == 0) {
        	RadarLayer layer = (RadarLayer) alayer;
		    
        	sb.append(layer).append("\n");
        	
        	String comment = layer.getComment(leaf);
        	if (comment != null) {
        		sb.append(comment).append("\n");
        	}
        	
        	int nrOfDescriptions = layer.getDescriptionCount(); 
		    for (int j = 0; j < nrOfDescriptions; j++) {
		    	String key = layer.getDescriptionTitle(j);
		    	String value = layer.getDescription(j, leaf);

		    	sb.append(key).append(": ");
		    	sb.append(value).append("\n");  	
		    }

		    double value = leaf.getValue((byte) 0);
		    // Share of the layer total, e.g. value 5 with sum 20 gives 25; a zero sum yields
		    // Infinity or NaN rather than an exception, since this is double division.
		    double percentage = (value*100.0) / layer.getSum();
		    sb.append("Value: ").append(NiceDataFormat.toString(value)).append("\n");
		    sb.append("Size: ").append(NiceDataFormat.toString(percentage, 4)).append("%\n");
		    
        } else if (leaf != null) {
            sb.append("X: ").append(NiceDataFormat.toString(leaf.getValue((byte) 0))).append("\n");
            sb.append("Y: ").append(NiceDataFormat.toString(leaf.getValue((byte) 1))).append("\n");
        }
        
        return sb.toString();
	}

	/**
	 * Hit test in screen pixels: with isSelectNearest it keeps scanning and returns the closest
	 * hit, otherwise the first hit found; null when no dot covers the point.
	 */
	public ZoneLeaf getLeaf(int x, int y, boolean isSelectNearest) {
		ZoneLeaf nearest = null;

		int nrOfLayers = plotAxisLayerPanel.getLayerCount();
		int numberOfSpokes = getNumberOfSpokes();
		
		final double drawLength = getRelative();
		final double screen[] = new double[2];
		final AxisRange axis = getRange(0, 0);
		double distSq;
		double minDistSq = Double.MAX_VALUE;
		
		for (int i = 0; i < nrOfLayers; i++) {
			AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(i);

			if (layer == null || layer.isSubLayer() 
					|| !layer.isLayerReady()
					|| !layer.isLayerVisible()
					) {
				if (layer != null) {
					layer.endCalculations();
				}
				continue;
			}
			// Every path out of this layer's body, including the early return, ends with
			// endCalculations.
			layer.beginCalculations();

		
			ComboBoxAxis axisBox = (ComboBoxAxis) layer.getSettingsBoxMap().get(
					(byte) 0);

			AbstractDataMatrix matrix = axisBox.getMatrix();
			int type = axisBox.getSelectedType();
			int axisIndex = axisBox.getAxisIndex();
			boolean objectsAreRows = axisBox.getObservationTag();


			
			// Spokes restart at the top for each layer.
			double angle = 0.5*Math.PI;
			double xPos;
			double yPos;
			
			List<ZoneLeaf> roots = layer.getRootList();
			for (int j = 0; j < roots.size(); j++) {
				ZoneLeaf leaf = roots.get(j);

				if (leaf.isVisibleAndNotMissing() && leaf.getLayer().isLayerVisible()) {

					int index = leaf.getPrimaryIndex();
					// The radius comes from the matrix through the leaf's original row or column
					// index, not from leaf.getValue.
					int origIndex = objectsAreRows ? matrix.getNrefOrig(index) : matrix.getKrefOrig(index);
					double yValue = FloatWindowScatter.getLeafValueOrigIndex(origIndex, matrix, type, axisIndex, objectsAreRows);

		
					xPos = Math.cos(angle) * yValue;
					yPos = Math.sin(angle) * yValue;
					
					plotGround.translateToScreenDouble(screen, xPos, yPos, axis, axis);
					
					double dx = x-screen[0];
					double dy = y-screen[1];

					distSq = dx*dx+dy*dy;
					// The angle advances before the distance test, so leaves skipped below still
					// take their spoke; with 4 spokes the angles are pi/2, pi, 3pi/2, 2pi.
					angle += 2*Math.PI/numberOfSpokes;
					
					// In nearest mode, a leaf farther than the best hit so far cannot win.
					if (isSelectNearest && distSq > minDistSq) {
						continue;
					} 
					
					// Hit radius is half the leaf size scaled by getRelative; for example, size 10
					// and relative 1 give radius 5, so a hit needs distSq below 25.
					double drawSize = leaf.getSize()*drawLength*0.5;
					
					if (distSq < drawSize*drawSize) {
						minDistSq = distSq;
						if (!isSelectNearest) {
							layer.endCalculations();
							return leaf;
						}
						
						nearest = leaf;
					}

				}
			}
			layer.endCalculations();
		}

		
		
		
		return nearest;
	}
	
	@Override
	public double[] getMinmax(int axis, int plotIndex) {
		// Both axes span -1 to 1 whatever the data holds.
		return new double[]{-1, 1};
	}

	@Override
	public byte getTreeType() {
		return 18;
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		// Only a left click with the normal rubberband in single-selection mode is handled here;
		// everything else goes to the superclass.
		if (SwingUtilities.isLeftMouseButton(event) && rubberband instanceof RubberbandNormal
				&& rubberband.getType() == AbstractRubberband.RubberAction.Selection && !rubberband.multipleSelection()) {
			int modifiers = event.getModifiersEx();
			boolean isShift = (modifiers & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
			boolean isCtrl = (modifiers & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;

			// a plain click starts a new selection
			if (!isCtrl && !isShift) {
				selectedItems(selectionList, false, false);
			}

			ZoneLeaf leaf = getLeaf(event.getX(), event.getY(), true);
			if (leaf != null) {
				// Ctrl on an already selected leaf removes it only when Shift is also held; Ctrl
				// alone leaves it selected.
				if (isCtrl && leaf.isSelected()) {
					if (isShift) {
						leaf.setSelected(false);
						selectionList.remove(leaf);
					}
				} else if (!leaf.isSelected() && leaf.isVisible()) {
					selectionList.add(leaf);
				}
			}

			selectedItems(selectionList, true, true);
			// The value 2 matches the selection bit that RadarChart.paint tests.
			repaintPlot((byte) 2);
		} else {
			super.mouseReleased(event);
		}
	}

	/**
	 * Nearest-N selection does nothing in this plot.
	 */
	@Override
	public void selectNnearest(int x, int y) {
	}

	@Override
	protected FloatWindowPlot2D.PlotGrid createPlotGround() {
		// Zero width and height with a white background; the real size is not set here.
		return new RadarChart(0.0, 0.0, Color.white);
	}

	@Override
	protected String getToolTip(ZoneLeaf leaf) {
		// Only type 0 leaves have a tooltip; null shows none.
		if (leaf == null || leaf.getType() != 0) {
			return null;
		}

		RadarLayer layer = (RadarLayer) leaf.getLayer();
		StringBuilder sb = new StringBuilder();
		sb.append("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
		sb.append("<tr><th colspan=\"2\">").append(layer).append("</th></tr>");

		// Multi-line comments are joined with HTML breaks to fit a table cell.
		String comment = layer.getComment(leaf, "<br>");
		if (comment != null) {
			sb.append("<tr><td colspan=\"2\">").append(comment).append("</td></tr>");
		}

		int nrOfDescriptions = layer.getDescriptionCount();
		for (int j = 0; j < nrOfDescriptions; j++) {
			String key = layer.getDescriptionTitle(j);
			String value = layer.getDescription(j, leaf);

			sb.append("<tr><td>").append(key).append(":</td><td>");
			sb.append(value).append("</td></tr>");
		}

		double value = leaf.getValue((byte) 0);
		double percentage = (value*100.0) / layer.getSum();
		sb.append("<tr><td>Value:</td><td>").append(NiceDataFormat.toString(value)).append("</td></tr>");
		sb.append("<tr><td>Size:</td><td>").append(NiceDataFormat.toString(percentage, 4)).append("%</td></tr>");
		sb.append("</table></html>");
		return sb.toString();
	}

	/** Where the leaf's dot is drawn: on its spoke, counted among the visible objects of its layer. */
	@Override
	public void translateToScreenInt(int[] coords, ZoneLeaf leaf) {
		// For example, spoke 1 of 4 gives pi/2 + pi/2 = pi, so a value of 0.5 maps to data point
		// (-0.5, 0).
		double angle = 0.5 * Math.PI + getSpokes().get(leaf) * 2 * Math.PI / getNumberOfSpokes();
		double value = leaf.getValue((byte) 0);
		plotGround.translateToScreenInt(coords, Math.cos(angle) * value, Math.sin(angle) * value, getRange(0, 0), getRange(0, 0));
	}

	/** Each leaf's spoke: the number of visible leaves before it in its layer. */
	private Map<ZoneLeaf, Integer> getSpokes() {
		Map<ZoneLeaf, Integer> spokes = new HashMap<ZoneLeaf, Integer>();
		for (int i = 0; i < plotAxisLayerPanel.getLayerCount(); i++) {
			int spoke = 0;
			for (ZoneLeaf leaf : getLayer(i).getRootList()) {
				// Stored before counting this leaf, so hidden leaves share the number of the next
				// visible one, and numbering restarts at 0 in each layer; the map is rebuilt on
				// every call.
				spokes.put(leaf, spoke);
				spoke += leaf.isVisibleAndNotMissing() ? 1 : 0;
			}
		}
		return spokes;
	}

	/** The number of spokes that paint draws: the most visible objects in a ready, visible layer. */
	private int getNumberOfSpokes() {
		int count = 0;
		for (int i = 0; i < plotAxisLayerPanel.getLayerCount(); i++) {
			AbstractAxisLayer layer = getLayer(i);
			if (layer != null && layer.isLayerReady() && layer.isLayerVisible()) {
				// Zero when no layer is ready and visible.
				count = Math.max(count, layer.getNrVisibleObjects());
			}
		}
		return count;
	}

	@Override
	protected void preparePaint(Graphics2D sGraph,
			final double scale) {
	}

	/**
	 * Grid that paints the radar and resolves screen points to leaves for the enclosing window.
	 */
	private class RadarChart extends PlotRadiusGrid {
		public RadarChart(final double width, final double height, final Color color) {
			super(color, width, height);
		}

		@Override
		public ZoneLeaf getLeafAt(final Point point) {
			// Point queries pick the closest dot.
			return getLeaf(point.x, point.y, true);
		}

		@Override
		public boolean hasLeafAt(final Point point) {
			// Existence check: stops at the first dot covering the point.
			return getLeaf(point.x, point.y, false) != null;
		}

		/** The visible objects whose dots lie in the rectangle. */
		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromScreen(int x, int y, int w, int h, boolean onlyUnselected, byte rubberType) {
			LinkedList<ZoneLeaf> found = new LinkedList<ZoneLeaf>();
			int[] p = new int[2];
			for (ZoneLeaf leaf : getShownLayerLeaves()) {
				FloatWindowRadar.this.translateToScreenInt(p, leaf);
				// Edges are inclusive, so with x = 10 and w = 5, dots at columns 10 through 15
				// qualify.
				if (leaf.isVisibleAndNotMissing() && !(onlyUnselected && leaf.isSelected()) && p[0] >= x && p[0] <= x + w
						&& p[1] >= y && p[1] <= y + h) {
					found.add(leaf);
				}
			}
			return found;
		}

		// flag bits: 1 = background, 2 = selection, 4 = statistics; with 0x20 set no clip is applied
		@Override
		public void paint(final Graphics2D sGraph, final byte flag, final double scale) {
			boolean skip;
			resolveResourceNode();
			
			int nrOfLayers = plotAxisLayerPanel.getLayerCount();
			int numberOfSpokes = 0;
			// Same spoke count as getNumberOfSpokes, computed again for this paint.
			for (int i = nrOfLayers - 1; i >= 0; i--) {
				RadarLayer layer = (RadarLayer) plotAxisLayerPanel.getLayerAtIndex(i);
				skip = (layer == null || !layer.isLayerReady() || !layer.isLayerVisible());
				
				if (!skip){
					int layerNumberOfSpokes = layer.getNrVisibleObjects();
					if (layerNumberOfSpokes > numberOfSpokes){
						numberOfSpokes = layerNumberOfSpokes;
					}
				}
			}
			
			if ((flag & 1) == 1){
				// The background pass draws the grid with numberOfSpokes spokes.
				super.paint(sGraph, flag, scale, 0, numberOfSpokes, false);
				PlotImages.setBorderColor(getObjectBorderColor());
			} else if ((flag & 2) == 2 && selectionList.isEmpty()) {
				return;
			}
			
			// With no spokes there is nothing to place, and the angle step below would divide by
			// zero.
			if (numberOfSpokes<=0){
				return;
			}
			
			PlotImages.setBlockImage((int)getBlockImageWidth(), (int)getBlockImageHeight());
			
			final AxisRange xAxis = getRange(0, 0);
			final AxisRange yAxis = getRange(0, 0);
			final boolean isBorders =  showBorders();
			final int[] lineStart = new int[2];
			final int[] lineEnd = new int[2];
			
			// Started for every non-null layer and matched by the endCalculations loop at the end
			// of paint.
			for (int i = 0; i < nrOfLayers; i++) {
				AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(i);

				if (layer == null) {
					continue;
				}

				layer.beginCalculations();
			}

			double drawAngle;
			
			
			if ((flag & 1) == 1) {
				// Bit 0x20 draws without clipping to the plot area.
				if ((flag & 0x20) != 0x20) {
					sGraph.setClip(origoX, origoY, width, height);
				}

				// Draw lines on screen
				for (int i = nrOfLayers - 1; i >= 0; i--) {
					RadarLayer layer = (RadarLayer) plotAxisLayerPanel.getLayerAtIndex(i);
					// Layers with lines turned off get no polygon.
					skip = (layer == null || !layer.isLayerReady() || !layer.isShowLines() || !layer.isLayerVisible());

					if (skip) {
						continue;
					}

					Iterator<ZoneLeaf> iter = layer.getLeafIterator();

					double angle = 0.5*Math.PI;
					ZoneLeaf previousLeaf = null;
					double previousX = 0.0;
					double previousY = 0.0;

					while (iter.hasNext()) {
						ZoneLeaf leaf = iter.next();
						
						if (!leaf.isVisibleAndNotMissing()) {
							continue;
						}

						// The first visible leaf only records its point; segments start from the
						// second.
						if (previousLeaf == null) {
							previousX = Math.cos(angle)*leaf.getValue((byte) 0);
							previousY = Math.sin(angle)*leaf.getValue((byte) 0);
						} else {
							double x = Math.cos(angle)*leaf.getValue((byte) 0);
							double y = Math.sin(angle)*leaf.getValue((byte) 0);

							// A segment is drawn only if both ends lie within the axis ranges, but
							// the previous point still moves on, so an outside point breaks the
							// polygon at both of its segments.
							if (xAxis.isInside(x, previousX) && yAxis.isInside(y, previousY)) {
								translateToScreenInt(lineStart, x, y, xAxis, yAxis);
								translateToScreenInt(lineEnd, previousX, previousY, xAxis, yAxis);
								layer.drawLineNoSet(sGraph, lineStart[0], lineStart[1],
										lineEnd[0], lineEnd[1]);
							}
							previousX = x;
							previousY = y;
						}
						
						previousLeaf = leaf;
						angle += 2*Math.PI/numberOfSpokes;
					}
					

					// close the polygon back to the first visible leaf, on the top spoke
					iter = layer.getLeafIterator();
					angle = 0.5*Math.PI;
					while (iter.hasNext()) {
						ZoneLeaf leaf = iter.next();
						if (!leaf.isVisibleAndNotMissing()) {
							continue;
						}
						double x = Math.cos(angle)*leaf.getValue((byte) 0);
						double y = Math.sin(angle)*leaf.getValue((byte) 0);

						// previousX and previousY still hold the last visible leaf, so this draws
						// the closing edge; with three visible leaves it joins leaf 3 back to leaf
						// 1.
						if (xAxis.isInside(x, previousX) && yAxis.isInside(y, previousY)) {
							translateToScreenInt(lineStart, x, y, xAxis, yAxis);
							translateToScreenInt(lineEnd, previousX, previousY, xAxis, yAxis);
							layer.drawLineNoSet(sGraph, lineStart[0], lineStart[1],
									lineEnd[0], lineEnd[1]);
						}
						// Only the first visible leaf is needed.
						break;
					}
					
				}

				sGraph.setClip(null);
			}

			// These branches are exclusive: with bit 2 set only selection dots are drawn, so layer
			// dots and statistics are skipped even if bits 1 or 4 are also set.
			if ((flag & 2) == 2) {
				PlotImages.incBlockIndex();
				Iterator<ZoneLeaf> iter = selectionList.iterator();
				final Map<ZoneLeaf, Integer> spokes = getSpokes();

				// Selection colour at alpha 150 of 255, so the dot beneath shows through.
				Color selectedColorWithTransparency = new Color(selectionColor.getRed(), selectionColor.getGreen(), selectionColor.getBlue(), 150);
				drawAngle = 0.5*Math.PI;
				while (iter.hasNext()) {
					final ZoneLeaf selectedLeaf = iter.next();
					AbstractAxisLayer layer = selectedLeaf.getLayer();

					if (selectedLeaf.isVisibleAndNotMissing() && layer.isLayerReady() && layer.isLayerVisible()) {
						final double value = selectedLeaf.getValue((byte) 0);
						// The angle comes from the leaf's visible order. For example, spoke 2 of 8
						// gives pi/2 + pi/2 = pi.
						drawAngle = 0.5*Math.PI + spokes.get(selectedLeaf) * 2*Math.PI / numberOfSpokes;

						final double xPos = Math.cos(drawAngle) * value;
						final double yPos = Math.sin(drawAngle) * value;
						paintLeaf(sGraph, xAxis, xAxis, selectedLeaf, xPos, yPos, true, selectedColorWithTransparency, scale, isBorders);
					}
				}
			} else if ((flag & 1) == 1) {

				// Excluded leaves are drawn first, in a pass of their own, so included leaves
				// paint over them.
				paintLayers(sGraph, scale, true, numberOfSpokes);

				// The block image is set up again before the second pass.
				PlotImages.setBlockImage((int)getBlockImageWidth(), (int)getBlockImageHeight());
					
				paintLayers(sGraph, scale, false, numberOfSpokes);
				
			} else if ((flag & 4) == 4) {
				// Statistics pass, clipped like the background unless 0x20 is set.
				if ((flag & 0x20) != 0x20) {
					sGraph.setClip(origoX, origoY, width, height);
				}

				sGraph.setStroke(sGraph.getStroke());
				for (int i = 0; i < nrOfLayers; i++) {
					RadarLayer layer = (RadarLayer) plotAxisLayerPanel.getLayerAtIndex(i);
					if (layer == null) {
						continue;
					}

					if (!layer.isLayerReady() || !layer.isLayerVisible()) {
						continue;
					}
					
					layer.drawStatistics(sGraph, 0, scale);
				}

				sGraph.setClip(null);
			}
			// Balances the beginCalculations loop above; the early returns above come before it,
			// so no layer is left started.
			for (int i = 0; i < nrOfLayers; i++) {
				AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(i);

				if (layer == null) {
					continue;
				}

				layer.endCalculations();
			}
		}
		
		/**
		 * Draws the dots and descriptions of the main layers, last to first; prePaint selects the
		 * excluded-leaf pass instead of the included one.
		 */
		private final void paintLayers(final Graphics2D sGraph, final double scale, final boolean prePaint, final int numberOfSpokes){
			final AxisRange axis = getRange(0, 0);
			final boolean isBorders =  showBorders();
			final Map<ZoneLeaf, Integer> spokes = getSpokes();
			
			for (int i = plotAxisLayerPanel.getMainLayerCount()-1; i >= 0; i--) {
				final RadarLayer layer = (RadarLayer) plotAxisLayerPanel.getMainLayer(i);

				if (!layer.isLayerReady()) {
					continue;
				}
				
				//We are testing if a leaf is inside a include/exclude field.
				InnerColumnBoolean icb = getIncludeColumn(layer);
				
				// Without an include column, a layer has no excluded leaves to draw in the first
				// pass.
				if (prePaint && icb == null) {
					continue;
				}

				sGraph.setFont(layer.getDescriptionFont());
				layer.beginCalculations();

				ComboBoxAxis axisBox = (ComboBoxAxis) layer.getSettingsBoxMap().get((byte) 0);

				AbstractDataMatrix matrix = axisBox.getMatrix();
				int type = axisBox.getSelectedType();
				int axisIndex = axisBox.getAxisIndex();
				boolean objectsAreRows = axisBox.getObservationTag();
				
				AbstractAxisLayer oldLayer = layer;
				
				PlotImages.incBlockIndex();

				List<ZoneLeaf> roots = layer.getRootList();
				for (int j = 0; j < roots.size(); j++) {
					ZoneLeaf leaf = roots.get(j);
					int index = leaf.getPrimaryIndex();

					if (prePaint){
						// The first pass marks leaves whose include value is false and draws only
						// those; the second pass skips anything still marked.
						leaf.setExcluded(icb != null && !icb.getValueBool(index));
						if (!leaf.isExcluded()) {
							continue;
						}

					} else if (leaf.isExcluded()) {
						continue;
					}
					if (!leaf.isVisibleAndNotMissing()) {
						continue;
					}

					// A root leaf may belong to another layer; its font is used only if that layer
					// is ready, and its visibility decides whether the leaf is drawn.
					if (oldLayer != leaf.getLayer()) {
						AbstractAxisLayer newLayer = leaf.getLayer();
						if (newLayer.isLayerReady()) {
							oldLayer = newLayer;
							sGraph.setFont(oldLayer.getDescriptionFont());
						}
					}
					
					if (!oldLayer.isLayerVisible()) {
						continue;
					}
										
					int origIndex = objectsAreRows ? matrix.getNrefOrig(index) : matrix.getKrefOrig(index);
					// Radius from the matrix, as in getLeaf, so the dots drawn here and getLeaf's
					// hit test use the same distance.
					double yValue = FloatWindowScatter.getLeafValueOrigIndex(origIndex, matrix, type, axisIndex, objectsAreRows);
					
					// A leaf keeps its spoke whichever pass paints it.
					double drawAngle = 0.5*Math.PI + spokes.get(leaf) * 2*Math.PI/numberOfSpokes;
					double xPos = Math.cos(drawAngle)*yValue;
					double yPos = Math.sin(drawAngle)*yValue;
					

					paintLeaf(sGraph, axis, axis, leaf, xPos, yPos, false, null, scale, isBorders);
				}

				layer.endCalculations();
			}
		}

		
		
		private final void paintLeaf(final Graphics2D sGraph, final AxisRange xAxis, final AxisRange yAxis, 
				final ZoneLeaf leaf, final double xPos, final double yPos, final boolean paintBullet, final Color innerColor,
				final double scale, final boolean isBorders){

			// Points outside either axis range are not drawn.
			if (xAxis.isInside(xPos)							
					&& yAxis.isInside(yPos)) {
				
				translateToScreenInt(plotscreen, xPos, yPos, xAxis, yAxis);
				// The result says whether the image was drawn; a selection overlay is added only
				// then.
				boolean isUpdated = PlotImages.drawAccelerated(getResourceNode(leaf), sGraph, leaf, plotscreen, scale, isBorders);
				
				if (paintBullet) {
                    if (isUpdated){
                        PlotImages.drawSelection(sGraph, leaf, plotscreen, scale, innerColor, true);
                    }
				} else {
					// Non-selection dots get their description label in the axis colour instead.
					leaf.paintDescription(sGraph, plotscreen[0], plotscreen[1], scale, axisColor);
				}
			}
		}
	}
}
