/*
 * Builds and draws a count histogram of each axis layer's objects, and maps mouse positions,
 * dragged shapes and tooltips back to the binned objects. getMinmaxX is the hub. It rebuilds one
 * HistogramClass per layer and takes the x range from the bins combo box's manual range or from
 * the data. It then fills the bins and records the tallest bin, which getMinmax hands to the axes
 * as the x range and a y range of [0, tallest]. The inner PlotHistogram paints the bars, splitting
 * each bin's width evenly among the layers, and answers hit tests from the same bin geometry. The
 * shared fields minmaxX and histogramClassList only hold data after getMinmaxX has run, through
 * getMinmax for axis 0 or through setCreated.
 */
package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.NiceDataFormat;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.color.ContinuousColorInterface;
import se.telsatia.map.common.interaction.InteractionArray;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractFloatWindowSerie;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractSerieLayer;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.settings.ComboBoxBins;
import se.telsatia.map.plot.axisplot.settings.ComboBoxColor;

/**
 * The FloatWindowHistogram class, extends the AbstractFloatWindowSerie and draws a histogram with count on one axis.
 *
 */
public class FloatWindowHistogram extends AbstractFloatWindowSerie {
    /**
     * One entry per layer, in layer-panel order, rebuilt by getMinmaxX; the index i of an entry is
     * the slot its layer's bars take inside every bin.
     */
    private final ArrayList<HistogramClass> histogramClassList = new ArrayList<HistogramClass>();
    /**
     * Scale applied to the tallest bin count to get the top of the y axis; at 1.0 the axis ends
     * exactly at the tallest bar.
     */
    private final double bucketratio = 1.0;
    private final boolean showpercent = false;
    /**
     * Cached result of getMinmaxX; in the bar geometry below, index 0 is the x value at the centre
     * of bin 0.
     */
    private double[] minmaxX; // Min & max on X
    /**
     * Largest count in any bin of any layer, set by getMinmaxX; it stays 0 when no layer is
     * visible, which gives a y range of [0, 0].
     */
    private double maxinbin;
    /**
     * Supplies the bin count and the bins box with its range; its saved state follows the
     * superclass state in the stream, matching the read order of the stream constructor.
     */
    private HistogramAccessorPanel histogramAccessorPanel;
    /**
     * Passed to each HistogramClass when it is built, so a change only takes effect at the next
     * getMinmaxX.
     */
    private boolean calculateStatistics = true;


    /**
     * Number of selected leaves in one bin, used as the bar height when painting the selection
     * overlay; a result of 0 makes paint skip the bin.
     */
    private static final int countSelectionContent(ArrayList<ZoneLeaf> list) {
        int count = 0;
        for (ZoneLeaf leaf : list)
            if (leaf.isSelected())
                count++;

        return count;
    }

    /**
     * The count of colors class.
     */
    private static class CountRGBClass {
        /**
         * Tally of the leaves in one bin that share this color; color type 7 in paint fills with
         * the entry that has the highest count.
         */
        public int count = 0;
        public Color color;

        public CountRGBClass(Color col) {
            color = col;
        }

        public void increase() {
            count++;
        }
    }

    /**
     * Plot area that draws the bars and resolves data and screen rectangles to the leaves of the
     * bins under them.
     */
    private class PlotHistogram extends FloatWindowPlot2D.PlotGrid {

        public PlotHistogram(double width, double height, Color color) {
            super(color, width, height);
        }

        /**
         * Returns every leaf of each non-empty bin whose bar overlaps the data rectangle, in layer
         * order and then bin order; selected leaves are added only when includeSelected is set.
         */
        @Override
        public LinkedList<ZoneLeaf> collectRectangleFromData(double[] minData, double[] maxData,
                                                             boolean includeSelected) {

            LinkedList<ZoneLeaf> outlist = new LinkedList<ZoneLeaf>();

            if (histogramClassList == null) {
                return outlist;
            }

            int size = histogramClassList.size();
            for (int i = 0; i < size; i++) {
                HistogramClass histogram = histogramClassList.get(i);
                double binsize = histogram.getBinsize();
                for (int j = 0; j < histogram.size(); j++) {
                    ArrayList<ZoneLeaf> list = histogram.get(j);
                    if (list.size() <= 0) {
                        continue;
                    }
                    // Bin j spans [x, x + binsize] centred on minmaxX[0] + j * binsize, using the
                    // full bin width rather than the per-layer share that paint draws; for
                    // example, min 10, binsize 2 and j 3 give 15 to 17.
                    double x = j * binsize + minmaxX[0] - (binsize / 2.0);
                    double y = list.size();
                    // The count is a list size, so it is never negative; minY is then always 0 and
                    // maxY is the count.
                    double minY = y < 0 ? y : 0;
                    double maxY = y >= 0 ? y : 0;
                    // Closed-interval overlap on both axes, so a rectangle that only touches a bar
                    // edge still counts as a hit.
                    if ((minData[0] <= x + binsize && maxData[0] >= x) && (minData[1] <= maxY && maxData[1] >= minY)) {
                        for (ZoneLeaf leaf : list) {
                            if (!includeSelected && leaf.isSelected())
                                continue;
                            outlist.add(leaf);
                        }
                    }
                }
            }
            return outlist;
        }

        @Override
        public ZoneLeaf getLeafAt(Point onPlot) {
            // Probes a square the size of the hand width centred on the point; selected leaves are
            // left out, so a bar whose leaves are all selected gives null.
            int distance = getHandWidth();
            LinkedList<ZoneLeaf> list = collectRectangleFromScreen(onPlot.x - distance / 2, onPlot.y - distance / 2,
                    distance, distance, false, AbstractRubberband.RubberType.Normal);

            if (list.isEmpty()) {
                return null;
            }
            // The first leaf of the returned list stands for the whole bar.
            return list.get(0);
        }

        @Override
        public boolean hasLeafAt(Point onPlot) {
            // Same probe as getLeafAt, so the two agree on whether a point hits something.
            int distance = getHandWidth();
            LinkedList<ZoneLeaf> list = collectRectangleFromScreen(onPlot.x - distance / 2, onPlot.y - distance / 2,
                    distance, distance, false, AbstractRubberband.RubberType.Normal);

            return !list.isEmpty();
        }

        /**
         * drawMode is a bit set. Bit 1 draws the grid and the bars in full color. Bit 4, without
         * bit 1, draws only each layer's statistics and returns. Otherwise bit 2 draws the
         * selected counts in the selection color and returns early when nothing is selected.
         */
        @Override
        public void paint(Graphics2D gc, byte drawMode, double previewScaling) {
            // Screen position of data point (0, 0); its y value is the baseline every bar grows
            // from.
            int[] origo = translateToScreenInt(0, 0);

            if ((drawMode & 1) == 1) {
                super.paint(gc, drawMode, previewScaling);
            } else {
                if ((drawMode & 4) == 4) {
                    if (histogramClassList == null) {
                        return;
                    }

                    // Removes any clip so the statistics are not cut at the plot area.
                    gc.setClip(null);
                    int size = histogramClassList.size();
                    for (int i = 0; i < size; i++) {
                        AbstractSerieLayer layer = histogramClassList.get(i).getLayer();

                        if (layer.hasStatistics())
                            layer.drawStatistics(gc, 0.0, previewScaling);
                    }
                    return;
                }

                if (selectionList.isEmpty()) {
                    return;
                }
            }

            double plotwidth = getBlockImageWidth();

            // blockImage keeps, for each screen column, the top and bottom already painted in this
            // pass; it is reset to the baseline so the first bar in each column always draws.
            if (blockImage == null || blockImage.length != ((int) plotwidth)) {
                blockImage = new int[((int) plotwidth)][2];
            }

            for (int x = 0; x < ((int) plotwidth); x++) {
                blockImage[x][0] = origo[1];
                blockImage[x][1] = origo[1];
            }

            if (histogramClassList != null && (drawMode & 3) > 0) {

                AxisRange range_x = getRange(0, 0);
                AxisRange range_y = getRange(1, 0);

                int[] low = translateToScreenInt(range_x.getMin(), range_y.getMin());
                int[] hi = translateToScreenInt(range_x.getMax(), range_y.getMax());

                // Clips the bars to the axis range box in screen space, where y grows downward, so
                // hi[1] is the top edge.
                gc.setClip(low[0], hi[1], (hi[0] - low[0]), (low[1] - hi[1]));

                // Draw Histogram
                ComboBoxColor comboColor = (ComboBoxColor) plotAxisLayerPanel.getMainLayer(0).getSettingsBoxMap()
                        .get((byte) 3);

                // Settings box 3 of the main layer holds the coloring choice; its type decides
                // below how full bars are filled.
                ContinuousColorInterface colorScale = comboColor.getContinuousColor();

                int type = comboColor.getSelectedType();

                double[] bottomLeft = new double[2];
                double[] topRight = new double[2];

                int size = histogramClassList.size();
                for (int i = 0; i < size; i++) {
                    HistogramClass histogram = histogramClassList.get(i);
                    // It is splitted into groups.
                    double binsizePerGroup = histogram.getBinsize() / size;

                    for (int j = 0; j < histogram.size(); j++) {
                        ArrayList<ZoneLeaf> list = histogram.get(j);
                        if (list.size() <= 0) {
                            continue;
                        }

                        int freq = 0;

                        // In selection mode the bar height is the number of selected leaves, and
                        // bins with none are skipped.
                        if ((drawMode & 2) == 2) {
                            freq = countSelectionContent(list);
                            if (freq == 0) {
                                continue;
                            }
                        }

                        // The default fill is the first leaf's color; only full bars with color
                        // type 4 or 7 override it.
                        Color fill = list.get(0).getColor();

                        // Because size * binsizePerGroup equals the bin size, layer i takes share
                        // i of bin j. For example, with two layers, binsize 2 and min 10, bin 3
                        // covers 15 to 16 for layer 0 and 16 to 17 for layer 1.
                        double x = (((double) j) * size * binsizePerGroup) + minmaxX[0] + i * binsizePerGroup
                                - (size * binsizePerGroup) / 2.0;
                        double x2 = x + binsizePerGroup;

                        translateToScreenDouble(bottomLeft, x, 0, 0);

                        double y;
                        if ((drawMode & 2) == 2) {
                            y = freq;
                            translateToScreenDouble(topRight, x2, y, 0);
                        } else {
                            y = list.size();
                            translateToScreenDouble(topRight, x2, y, 0);

                            // If needed to set color.
                            if (type == 4) {

                                // Type 4 picks a scale color by the bin's relative position; for
                                // example, bin 3 of 10 on a 5-color scale gives index (int) (0.3 *
                                // 5) = 1.
                                fill = colorScale.getColor((int) (((double) j / histogram.size())
                                        * colorScale.getNrColors()));

                            } else if (type == 7) {
                                // Type 7 fills with the most frequent leaf color in the bin, keyed
                                // by RGB; on a tie the color that reached the top count first
                                // stays, since only a strictly higher count replaces it.
                                HashMap<Integer, CountRGBClass> map = null;
                                CountRGBClass mostCommon = null;
                                map = new HashMap<Integer, CountRGBClass>();

                                for (ZoneLeaf leaf : list) {
                                    Color color = leaf.getColor();
                                    Integer rgb = color.getRGB();
                                    // Initialise
                                    CountRGBClass colorCount = map.get(rgb);
                                    if (colorCount == null) {
                                        colorCount = new CountRGBClass(color);
                                        map.put(rgb, colorCount);
                                    }

                                    colorCount.increase();
                                    if (mostCommon == null) {
                                        mostCommon = colorCount;
                                    } else if (colorCount.count > mostCommon.count) {
                                        mostCommon = colorCount;
                                    }
                                }
                                fill = mostCommon.color;
                            }
                        }

                        double width = topRight[0] - bottomLeft[0];
                        // Height in pixels, measured from the baseline; ytop is the bar's upper
                        // screen edge.
                        double height = Math.abs(origo[1] - topRight[1]);
                        double ytop = topRight[1];
                        // Set blockImage
                        boolean draw = true;

                        // The bar's left pixel column decides overdraw: the bar is drawn only if
                        // it reaches above or below what that column has already received, and the
                        // column then records this bar's span. A bar whose left edge is not
                        // strictly inside the array is drawn unless it lies wholly left of the
                        // plot or right of its width.
                        if (bottomLeft[0] > 0 && bottomLeft[0] < blockImage.length) {
                            int column = (int) bottomLeft[0];
                            if (ytop < blockImage[column][0] || ytop + height > blockImage[column][1]) {
                                blockImage[column][0] = (int) ytop;
                                blockImage[column][1] = (int) (ytop + height);
                            } else {
                                draw = false;
                            }
                        } else if (topRight[0] < 0 || bottomLeft[0] > (int) plotwidth) {
                            draw = false;
                        }

                        if (!draw) {
                            continue;
                        }
                        Rectangle2D.Double rect = new Rectangle2D.Double(bottomLeft[0], ytop, width, height);

                        if ((drawMode & 1) == 1) {

                            gc.setStroke(axisStroke);
                            gc.setColor(fill);
                            gc.fill(rect);
                            // Only bars wider than 5 pixels get a black outline, so narrow bars
                            // stay a solid color.
                            if (width > 5) {
                                gc.setColor(Color.black);
                                gc.draw(rect);
                            }
                        } else {

                            // The selection overlay uses the same bar shape with selectionColor
                            // and the selection stroke.
                            gc.setColor(selectionColor);
                            gc.fill(rect);
                            if (width > 5) {
                                gc.setStroke(selStroke);
                                gc.setColor(Color.black);
                                gc.draw(rect);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Instantiates a new float window histogram.
     *
     * @param parentWindow the parent window
     * @param init         the init
     * @param x            the x
     * @param y            the y
     * @param width        the width
     * @param height       the height
     */
    public FloatWindowHistogram(AbstractPlotBaseWindow parentWindow, PlotInit init, double x, double y, double width,
                                double height) {
        // The y range holds bin counts and is set without double precision.
        super(parentWindow, init, x, y, width, height);
        getRange(1, 0).setDoublePrecision(false);
        histogramAccessorPanel = new HistogramAccessorPanel(this, init, null, null, 0, null, null);
        setAccessorPanel(histogramAccessorPanel);
    }

    /**
     * Instantiates a new float window histogram.
     *
     * @param in       the in
     * @param property the property
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public FloatWindowHistogram(RandomInputStream in, MapProperty property) throws IOException {
        // Reads the superclass state first and then the accessor panel state from the same stream;
        // SaveProperty writes them in this order.
        super(in, property);
        getRange(1, 0).setDoublePrecision(false);
        histogramAccessorPanel = new HistogramAccessorPanel(this, getPlotInit(), null, null, 0, in, property);
        setAccessorPanel(histogramAccessorPanel);
    }

    @Override
    public AbstractAxisLayer createLayer(PlotInit init, int colorIndex) {
        // Each new layer is a HistogramLayer; getMinmaxX and prepareInteraction cast layers to
        // that type.
        return new HistogramLayer(this, init, null, null, colorIndex);
    }

    @Override
    public String getInfoAtIndex(AbstractAxisLayer layer, int primary, int secondary) {

        // default it is main layer

        if (layer == null) {
            layer = getLayer(0);
        }

        // The bin search below compares by identity with the first leaf of each bin, so only a
        // leaf that heads a bin yields text; any other leaf gives an empty string.
        ZoneLeaf leaf = getLeafAtIndex(layer, primary, secondary);

        ArrayList<ZoneLeaf> list = null;
        int bin = 0;

        // This finds the bin whose first leaf is the leaf under the cursor and breaks out of both
        // loops. bin is then that bin's index and is shown 1-based.
        for (HistogramClass histogram : histogramClassList) {

            for (bin = 0; bin < histogram.size(); bin++) {
                list = histogram.get(bin);
                if (!list.isEmpty() && list.get(0) == leaf) {
                    break;
                }
                list = null;
            }
            if (list != null) {
                break;
            }
        }

        if (list == null) {
            return "";
        }

        StringBuilder str = new StringBuilder(20);

        // Text is added only for leaves of type 0; other types give an empty string even when a
        // bin matched.
        if ((leaf != null) && leaf.getType() == 0) {
            str.append(layer).append("\n");

            String comment = layer.getComment(leaf);

            if (comment != null) {
                str.append(comment).append("\n");
            }

            str.append("Bin: ").append(bin + 1).append("\n");
            str.append("Contains: ").append(list.size()).append("\n");
        }
        return str.toString();
    }

    @Override
    public String getInformation() {
        StringBuilder str = new StringBuilder("<HTML><BODY>");
        // The one selectionList size is shown in the rows of every histogram.
        int sel = selectionList.size();
        str.append("<B>Plot - ").append(plot).append("</B>");
        str.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
        for (HistogramClass histogram : histogramClassList) {
            str.append("<TR><TD></TD><TD></TD></TR>");
            str.append("<TR><TD><b>Histogram:</b></TD><TD>").append(histogram.toString()).append("</TD></TR>");
            double objectCount = histogram.getNumber();
            // Share of selected objects in percent; for example, 25 selected of 200 gives 25000 /
            // 200 * 0.1 = 12.5, and an empty histogram gives 0.
            double percent = objectCount == 0.0 ? 0.0 : (((sel * 1000) / objectCount) * 0.1);
            str.append("<TR><TD>Objects:</TD><TD>").append(objectCount).append("</TD></TR>");
            str.append("<TR><TD>Selected:</TD><TD>").append(sel).append("</TD></TR>");

            // Min and max come from the shared x range, so they are the same for every histogram,
            // while the other statistics are per histogram; these rows appear only after
            // getMinmaxX has run.
            if (minmaxX != null) {
                str.append("<TR><TD>Percentile:</TD><TD>").append(NiceDataFormat.toString(percent)).append("%</TD></TR>");
                str.append("<TR><TD><B>Statistics</B></TD><TD></TD></TR>");
                str.append("<TR><TD>Min:</TD><TD>").append(NiceDataFormat.toString(minmaxX[0])).append("</TD></TR>");
                str.append("<TR><TD>Max:</TD><TD>").append(NiceDataFormat.toString(minmaxX[1])).append("</TD></TR>");
                str.append("<TR><TD>Mean:</TD><TD>").append(NiceDataFormat.toString(histogram.getMean()))
                        .append("</TD></TR>");
                str.append("<TR><TD>Median:</TD><TD>").append(NiceDataFormat.toString(histogram.getMedian()))
                        .append("</TD></TR>");
                str.append("<TR><TD>SD:</TD><TD>").append(NiceDataFormat.toString(histogram.getSd()))
                        .append("</TD></TR>");
                str.append("<TR><TD>Skew:</TD><TD>").append(NiceDataFormat.toString(histogram.getSkew()))
                        .append("</TD></TR>");
            }

        }
        str.append("</TABLE></BODY></HTML>");
        return str.toString();

    }

    @Override
    public double[] getMinmax(int axis, int plotIndex) {
        // Axes other than 0 and 1, and a missing layer panel, give [0, 0].
        double[] result = new double[]{0.0, 0.0};

        if (plotAxisLayerPanel == null) {
            return result;
        } else if (axis == 0) {
            // Axis 0 rebuilds all bins and caches the range; axis 1 reads maxinbin, so it only
            // reflects the current bins after an axis-0 call.
            return (minmaxX = getMinmaxX());
        } else if (axis == 1) {
            result[0] = 0.0;
            result[1] = maxinbin * bucketratio;

        }
        return result;
    }

    /**
     * Gets the min max height.
     *
     * @return the min max height
     */
    public double[] getMinMaxHeight() {
        // Min starts at Double.MAX_VALUE, so with no bins the result is [Double.MAX_VALUE, 0];
        // empty bins count as height 0.
        double[] result = new double[]{Double.MAX_VALUE, 0.0};

        for (HistogramClass histogram : histogramClassList) {

            for (ArrayList<ZoneLeaf> list : histogram) {
                int noElm = list.size();

                if (noElm < result[0]) {
                    result[0] = noElm;
                }
                if (noElm > result[1]) {
                    result[1] = noElm;
                }
            }
        }
        return result;
    }

    @Override
    public byte getTreeType() {
        return 8;
    }

    @Override
    public void prepareInteraction() {
        // Do interaction
        int primaryTag = getPrimaryMatrixTag();
        int secondaryTag = getSecondaryMatrixTag();
        int groupID = getGroupID();
        int primarySize = getSize(primaryTag);
        int secondarySize = getSize(secondaryTag);
        byte selectionType = getParentBaseWindow().getSelectionType();

        // With selection type 3, both interaction arrays are requested with size 0 and nothing is
        // marked.
        if (selectionType == 3) {
            getInteractionArray(getInteractionRoot(primaryTag), primaryTag, 0, groupID);
            getInteractionArray(getInteractionRoot(secondaryTag), secondaryTag, 0, groupID);
            return;
        }

        InteractionArray primaryMarks = getInteractionArray(getInteractionRoot(primaryTag), primaryTag,
                primarySize, groupID);
        InteractionArray secondaryMarks = getInteractionArray(getInteractionRoot(secondaryTag), secondaryTag,
                secondarySize, groupID);

        // Type 0 marks the selected leaves, type 2 marks the unselected roots, and any other type
        // marks every root. Sub-layers are skipped in the layer loops. secondaryMarks may be null
        // and is checked, while primaryMarks is used unchecked.
        if (selectionType == 0) {
            for (ZoneLeaf leaf : selectionList) {
                if (leaf.isSelected()) {
                    primaryMarks.set(leaf.getPrimaryIndex());
                }
            }

            if (secondaryMarks != null) {
                for (int index = 0; index < plotAxisLayerPanel.getLayerCount(); ++index) {
                    HistogramLayer layer = (HistogramLayer) plotAxisLayerPanel.getLayerAtIndex(index);
                    if (!layer.isSubLayer()) {
                        secondaryMarks.set(layer.getAxisIndex(), true);
                    }
                }
            }

        } else if (selectionType == 2) {
            for (int index = 0; index < plotAxisLayerPanel.getLayerCount(); ++index) {
                AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(index);
                if (!layer.isSubLayer()) {
                    List<ZoneLeaf> roots = layer.getRootList();
                    for (int i = 0; i < roots.size(); i++) {
                        ZoneLeaf leaf = roots.get(i);
                        if (!leaf.isSelected()) {
                            primaryMarks.set(leaf.getPrimaryIndex());
                        }
                    }
                }
            }
        } else {
            for (int index = 0; index < plotAxisLayerPanel.getLayerCount(); ++index) {
                AbstractAxisLayer layer = plotAxisLayerPanel.getLayerAtIndex(index);
                if (!layer.isSubLayer()) {
                    List<ZoneLeaf> roots = layer.getRootList();
                    for (int i = 0; i < roots.size(); i++) {
                        primaryMarks.set((roots.get(i)).getPrimaryIndex());
                    }
                }
            }
        }

        // Group interaction runs only for primary tag 1 with a non-zero group id, after the marks
        // are set.
        if (primaryTag == 1 && groupID != 0) {
            doInteractionGroup(primaryMarks);
        }

    }

    @Override
    public void SaveProperty(RandomOutputStream out) throws IOException {
        super.SaveProperty(out);
        histogramAccessorPanel.SaveProperty(out);
    }

    /**
     * Sets the bins.
     *
     * @param bins the new bins
     */
    public void setBuckets(int bins) {
        // Stored in the panel; getBins reads it back, so the bins change at the next getMinmaxX.
        histogramAccessorPanel.setBuckets(bins);
    }

    @Override
    public void setCreated(AbstractWindow_GUI frame, boolean created) {
        super.setCreated(frame, created);
        histogramAccessorPanel.setCreated(frame, created);
        // Once created, the bins are built and all paint bits (7) are requested, so the first
        // paint has histograms to draw.
        if (created) {
            minmaxX = getMinmaxX();
            repaintPlot((byte) 7);
        }
    }

    @Override
    public void setInteractionFlag(byte interactionFlag) {
        super.setInteractionFlag(interactionFlag);
        // Ticks for both axes are recalculated before the full repaint.
        calculateAxisTicks(0, true, false);
        calculateAxisTicks(1, true, true);
        contentPaint((byte) 7);
    }

    /**
     * Sets the min and max.
     *
     * @param min the min
     * @param max the max
     */
    public void setMinMax(double min, double max) {
        // Forwarded to the accessor panel; getMinmaxX reads the x range back from the panel's bins
        // box.
        histogramAccessorPanel.setMinMax(min, max);
    }

    @Override
    protected void cleanUpChild() {
        // The panel is cleaned up first, then the histogram bins are emptied, then the superclass
        // cleans up.
        if (histogramAccessorPanel != null) {
            histogramAccessorPanel.cleanUp();
        }
        clearHistogramList();
        super.cleanUpChild();
    }

    @Override
    protected FloatWindowPlot2D.PlotGrid createPlotGround() {
        return new PlotHistogram(0, 0, Color.white);
    }

    /**
     * Gets min & max on X.
     *
     * @return the min max X
     */
    protected double[] getMinmaxX() {
        // The order matters: bin count, data range from the superclass, fresh histograms, final x
        // range, then filling. The histograms must exist before fillBins, and fillBins receives
        // the range only after it is settled.
        int bins = getBins();
        double[] minmax = super.getMinmax(0, 0);
        int size = plotAxisLayerPanel.getLayerCount();
        int visible = plotAxisLayerPanel.visibleLayers();
        clearHistogramList();
        // Histograms are made for every layer, hidden ones included, but only when at least one
        // layer is visible; otherwise the list stays empty and maxinbin ends at 0.
        if (visible > 0) {
            for (int i = 0; i < size; ++i) {
                HistogramLayer layer = (HistogramLayer) plotAxisLayerPanel.getLayerAtIndex(i);

                HistogramClass histogram = new HistogramClass(layer, calculateStatistics);
                histogramClassList.add(histogram);
            }
        }

        if (histogramAccessorPanel != null) {

            ComboBoxBins boxBins = histogramAccessorPanel.getBoxBins();
            // A manual range overrides the data range; otherwise the data range is written back
            // into the box so it shows the automatic values.
            if (boxBins.hasManualRange()) {
                minmax[0] = boxBins.getMinRange();
                minmax[1] = boxBins.getMaxRange();
            } else {
                boxBins.setMinRange(minmax[0]);
                boxBins.setMaxRange(minmax[1]);
            }
        }

        // Reset before the loop so that a smaller data set also lowers the y axis.
        maxinbin = 0;
        for (HistogramClass histogram : histogramClassList) {
            histogram.fillBins(minmax, bins);
            if (maxinbin < histogram.getMaxinbin()) {
                maxinbin = histogram.getMaxinbin();
            }
        }
        return minmax;
    }

    @Override
    protected String getToolTip(ZoneLeaf leaf) {
        // Only leaves of type 0 get a tooltip, and only when they head a bin.
        if (leaf == null || leaf.getType() != 0) {
            return null;
        }

        // Find the bin whose first leaf is the given leaf
        ArrayList<ZoneLeaf> list = null;
        int bin = 0;

        for (HistogramClass histogram : histogramClassList) {

            for (bin = 0; bin < histogram.size(); bin++) {
                list = histogram.get(bin);

                if (!list.isEmpty() && list.get(0) == leaf) {
                    break;
                }
                // Same reset as in getInfoAtIndex: list is non-null after the loops only on a real
                // match.
                list = null;
            }
            if (list != null) {
                break;
            }
        }

        if (list == null) {
            return null;
        }

        // Uses the leaf's own layer, whereas getInfoAtIndex defaults to layer 0.
        AbstractAxisLayer layer = leaf.getLayer();

        StringBuilder str = new StringBuilder(240);
        str.append("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
        str.append("<tr><th colspan=\"2\">").append(layer).append("</th></tr>");

        // Comment lines are joined with <br> to fit inside the HTML cell.
        String comment = layer.getComment(leaf, "<br>");

        if (comment != null) {
            str.append("<tr><td colspan=\"2\">").append(comment).append("</td></tr>");
        }

        str.append("<tr><td>Bin:</td><td>").append(bin + 1).append("</td></tr>");
        str.append("<tr><td>Contains:</td><td>").append(list.size()).append("</td></tr>");
        str.append("</table></html>");

        return str.toString();
    }

    /** A new choice of settings refits the axes as a finished selection does: y tight to the counts. */
    @Override
    public void modelUpdated() {
        if (histogramAccessorPanel != null) {
            interactiveSelectionFinished((byte) 7);
        }
    }

    /** An object is inside the dragged shape when its bar meets it. */
    @Override
    protected boolean isInsideSelection(ZoneLeaf leaf) {
        // Searches every bin of every layer for the leaf, so the cost grows with the total leaf
        // count, and the first bin holding it decides. The bar uses the same per-layer geometry as
        // paint, from the baseline up to the bin's count, and is tested against the dragged shape
        // in screen coordinates.
        for (int i = 0; i < histogramClassList.size(); i++) {
            HistogramClass histogram = histogramClassList.get(i);
            double binsizePerGroup = histogram.getBinsize() / histogramClassList.size();
            for (int j = 0; j < histogram.size(); j++) {
                if (histogram.get(j).contains(leaf)) {
                    double x = j * histogram.getBinsize() + minmaxX[0] + i * binsizePerGroup - histogram.getBinsize() / 2.0;
                    double[] top = plotGround.translateToScreenDouble(x, histogram.get(j).size(), 0);
                    double[] bottom = plotGround.translateToScreenDouble(x + binsizePerGroup, 0, 0);
                    return rubberband.intersects(new Rectangle2D.Double(top[0], top[1], bottom[0] - top[0], bottom[1] - top[1]));
                }
            }
        }
        // A leaf found in no bin is never inside.
        return false;
    }

    @Override
    protected void interactiveSelectionFinished(byte drawingMode) {
        // Mode 7 sets all paint bits, so the ticks are refitted to the current bins before the
        // superclass finishes with the same mode.
        if (drawingMode == 7) {
            calculateAxisTicks(0, true, false);
            calculateAxisTicks(1, true, true);
        }
        super.interactiveSelectionFinished(drawingMode);
    }

    @Override
    protected void setAutoTextX(String label) {
        // For example, 20 bins and the label "Height" give "20 Bins (Height)".
        super.setAutoTextX(getBins() + " Bins" + " (" + label + ")");
    }

    /**
     * Clear histogram list.
     */
    private void clearHistogramList() {
        // Each histogram is cleared before the list itself is emptied.
        for (HistogramClass histogram : histogramClassList) {
            histogram.clear();
        }
        histogramClassList.clear();
    }

    /**
     * Gets the histogram class list.
     *
     * @return the histogram class list
     */
    public ArrayList<HistogramClass> getHistogramClassList() {
        // Returns the list that getMinmaxX empties and refills.
        return histogramClassList;
    }

    /**
     * Gets number bins.
     *
     * @return the bins
     */
    private int getBins() {
        // Without a panel, a single bin is used.
        return histogramAccessorPanel == null ? 1 : histogramAccessorPanel.getNumberBins();
    }


    /**
     * Applies from the next getMinmaxX, when the histograms are rebuilt.
     */
    public void setCalculateStatistics(boolean calc) {
        calculateStatistics = calc;
    }
}
