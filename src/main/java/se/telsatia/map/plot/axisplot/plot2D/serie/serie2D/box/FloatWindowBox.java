/*
 * Draws a box plot over the plot's matrix. Variables are its columns when the plot is row-primary
 * and its rows otherwise, and objects are layer 0's leaves, read through their primary index.
 * getMinmax sets the x range to half a step around the variables and fits y to every visible,
 * non-NaN value. calculateAxisTicks then replaces the x ticks with one named tick per variable.
 * PlotBox paints the five numbers from getBox for each variable, plus one dot per visible object,
 * and selection matches an object when any one of its dots is inside.
 */
package se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.TickInfo;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractFloatWindowSerie;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractSerieLayer;

/**
 * Box plot: one box per variable at x = 1, 2, 3..., from the lower to the upper quartile with the
 * median across it, whiskers to the furthest values within 1.5 box lengths, and each object's value
 * as a dot, so that objects can be selected.
 */
public class FloatWindowBox extends AbstractFloatWindowSerie {

	public FloatWindowBox(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
		super(plot, init, x, y, width, height);
	}

	public FloatWindowBox(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
	}

	@Override
	public AbstractAxisLayer createLayer(PlotInit init, int index) {
		// The anonymous layer keeps AbstractSerieLayer's defaults, so it has no statistics and
		// draws nothing extra.
		return new AbstractSerieLayer(this, init, null, null, index) {
		};
	}

	@Override
	protected PlotGrid createPlotGround() {
		return new PlotBox(Color.white);
	}

	/** An object is inside the dragged shape when one of its dots is. */
	@Override
	protected boolean isInsideSelection(ZoneLeaf leaf) {
		int[] p = new int[2];
		for (int variable = 0; variable < variables(); variable++) {
			double v = value(leaf.getPrimaryIndex(), variable);
			// Variable k sits at x = k + 1, matching the ticks. A NaN value is still translated
			// but is then skipped.
			plotGround.translateToScreenInt(p, variable + 1, v, 0);
			if (!Double.isNaN(v) && rubberband.isInside(p[0], p[1])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte getTreeType() {
		return 16;
	}

	private int variables() {
		AbstractDataMatrix matrix = getPlotInit().getMatrix();
		// Row-primary means objects are rows, so the variables are the columns.
		return isRowPrimary() ? matrix.getColumnCount() : matrix.getRowCount();
	}

	private double value(int object, int variable) {
		AbstractDataMatrix matrix = getPlotInit().getMatrix();
		return isRowPrimary() ? matrix.getValue(object, variable) : matrix.getValue(variable, object);
	}

	/**
	 * The variable's lower whisker, lower quartile, median, upper quartile and upper whisker over
	 * the visible objects; null when it has no values.
	 */
	public double[] getBox(int variable) {
		// Hidden leaves and NaN values are dropped, and the sort is what quantile relies on.
		double[] values = getLayer(0).getRootList().stream().filter(ZoneLeaf::isVisible)
				.mapToDouble(leaf -> value(leaf.getPrimaryIndex(), variable)).filter(v -> !Double.isNaN(v)).sorted().toArray();
		if (values.length == 0) {
			return null;
		}
		double q1 = quantile(values, 0.25);
		double q3 = quantile(values, 0.75);
		// For example, the values 1, 2, 3, 4, 100 give q1 = 2, q3 = 4 and reach = 3. The whiskers
		// are then 1 and 4, and 100 falls beyond the upper whisker.
		double reach = 1.5 * (q3 - q1);
		double low = Arrays.stream(values).filter(v -> v >= q1 - reach).min().orElse(q1);
		double high = Arrays.stream(values).filter(v -> v <= q3 + reach).max().orElse(q3);
		return new double[] { low, q1, quantile(values, 0.5), q3, high };
	}

	/** Linear interpolation between the sorted values around the share. */
	private static double quantile(double[] sorted, double share) {
		// For example, 10, 20, 30, 40 at share 0.25 give position 0.75, so the result is 10 + 10 *
		// 0.75 = 17.5. With a single value, below and above are both 0 and that value is returned.
		double position = share * (sorted.length - 1);
		int below = (int) Math.floor(position);
		int above = (int) Math.ceil(position);
		return sorted[below] + (sorted[above] - sorted[below]) * (position - below);
	}

	@Override
	public double[] getMinmax(int axis, int plotIndex) {
		if (axis == 0) {
			// With 3 variables, x runs from 0.5 to 3.5.
			return new double[] { 0.5, variables() + 0.5 };
		}
		double[] minmax = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (ZoneLeaf leaf : getLayer(0).getRootList()) {
			// Because isVisible is tested in the loop condition, a hidden leaf contributes none of
			// its variables.
			for (int variable = 0; variable < variables() && leaf.isVisible(); variable++) {
				double v = value(leaf.getPrimaryIndex(), variable);
				if (!Double.isNaN(v)) {
					minmax[0] = Math.min(minmax[0], v);
					minmax[1] = Math.max(minmax[1], v);
				}
			}
		}
		// If no visible value is found, min stays above max and the range falls back to 0..1.
		return minmax[0] > minmax[1] ? new double[] { 0, 1 } : minmax;
	}

	/** The x ticks are the variables, named. */
	@Override
	public void calculateAxisTicks(int axis, boolean recalculate, boolean tight) {
		super.calculateAxisTicks(axis, recalculate, tight);
		if (axis == 0) {
			List<TickInfo> ticks = getRange(0, 0).getTickList();
			// Holding the list's lock while clearing and refilling keeps any code that
			// synchronizes on it from seeing it half rebuilt.
			synchronized (ticks) {
				ticks.clear();
				for (int variable = 0; variable < variables(); variable++) {
					// The flag is false when row-primary, so the names are taken from columns
					// then, matching value().
					ticks.add(new TickInfo(variable + 1, getPlotInit().getMatrix().getName(!isRowPrimary(), variable)));
				}
			}
		}
	}

	/** The x axis names the variables itself. */
	@Override
	public void updateLabels() {
	}

	@Override
	public String getInfoAtIndex(AbstractAxisLayer layer, int primary, int secondary) {
		ZoneLeaf leaf = getLeafAtIndex(layer, primary, secondary);
		// A missing leaf gives an empty string; otherwise its comment ends with a newline.
		return leaf == null ? "" : leaf.getLayer().getComment(leaf) + "\n";
	}

	@Override
	protected String getToolTip(ZoneLeaf leaf) {
		return leaf == null ? null : "<html>" + leaf.getLayer().getComment(leaf, "<br>") + "</html>";
	}

	/** The boxes with the objects' dots; selected objects are drawn larger in the selection colour. */
	private class PlotBox extends PlotGrid {
		PlotBox(Color color) {
			super(color, 0, 0);
		}

		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] min, double[] max, boolean onlyUnselected) {
			LinkedList<ZoneLeaf> found = new LinkedList<>();
			for (ZoneLeaf leaf : getLayer(0).getRootList()) {
				for (int variable = 0; variable < variables(); variable++) {
					double v = value(leaf.getPrimaryIndex(), variable);
					// x is tested against position k + 1 and y against the value. The break adds
					// each leaf at most once.
					if (leaf.isVisible() && !(onlyUnselected && leaf.isSelected()) && variable + 1 >= min[0]
							&& variable + 1 <= max[0] && v >= min[1] && v <= max[1]) {
						found.add(leaf);
						break;
					}
				}
			}
			return found;
		}

		@Override
		public void paint(Graphics2D g, byte flag, double scale) {
			// Without bit 0 in flag, the method returns before even the superclass paint runs.
			if ((flag & 1) == 0) {
				return;
			}
			super.paint(g, flag, scale);
			AxisRange xr = getRange(0, 0);
			AxisRange yr = getRange(1, 0);
			// The clip is one pixel larger than the area so that edges at width and height still
			// show. It is cleared at the end.
			g.setClip(origoX, origoY, width + 1, height + 1);
			// The half-width is a quarter of width times getDivAbs, but never less than 3 pixels.
			int half = (int) Math.max(3, width * xr.getDivAbs() * 0.25);
			int[] p = new int[2];
			for (int variable = 0; variable < variables(); variable++) {
				double[] box = getBox(variable);
				if (box == null) {
					continue;
				}
				int[] y = new int[5];
				for (int i = 0; i < 5; i++) {
					translateToScreenInt(p, variable + 1, box[i], xr, yr);
					y[i] = p[1];
				}
				// All five points share x = variable + 1, so the last translated x is the box's
				// column.
				int x = p[0];
				g.setStroke(axisStroke);
				g.setColor(new Color(200, 220, 245));
				// Screen y grows downward, so the upper quartile y[3] is the top edge and y[1] -
				// y[3] is the height.
				g.fillRect(x - half, y[3], 2 * half, y[1] - y[3]);
				g.setColor(Color.darkGray);
				g.drawRect(x - half, y[3], 2 * half, y[1] - y[3]);
				g.drawLine(x - half, y[2], x + half, y[2]);
				g.drawLine(x, y[1], x, y[0]);
				g.drawLine(x, y[3], x, y[4]);
				g.drawLine(x - half / 2, y[0], x + half / 2, y[0]);
				g.drawLine(x - half / 2, y[4], x + half / 2, y[4]);
				for (ZoneLeaf leaf : getLayer(0).getRootList()) {
					double v = value(leaf.getPrimaryIndex(), variable);
					if (leaf.isVisible() && !Double.isNaN(v)) {
						translateToScreenInt(p, variable + 1, v, xr, yr);
						// Selected dots have radius 4 and a darker selection colour; the others
						// have radius 2 in the leaf's own colour.
						int r = leaf.isSelected() ? 4 : 2;
						g.setColor(leaf.isSelected() ? selectionColor.darker() : leaf.getColor());
						g.fillOval(p[0] - r, p[1] - r, 2 * r, 2 * r);
					}
				}
			}
			g.setClip(null);
		}
	}
}
