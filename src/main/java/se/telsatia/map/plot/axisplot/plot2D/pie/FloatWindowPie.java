/*
 * Draws a pie from layer 0's root list, where each leaf's slice is its share of the axis 0 values
 * of the visible leaves with positive values. angles() rebuilds every slice's start and extent
 * from getSum on each call. Painting, hit testing, rubber-band collection and each slice's screen
 * point all work from that one result, so they always match the current values and visibility.
 * PieLayer gives each object its own colour, and the tooltip and info text show the raw value
 * beside its percentage.
 */
package se.telsatia.map.plot.axisplot.plot2D.pie;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.NiceDataFormat;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;

/**
 * A pie chart: one slice per object, sized by its value of the chosen variable (settings box 0).
 * Objects with a missing or non-positive value get no slice. Slices start at the top and go
 * clockwise.
 */
public class FloatWindowPie extends FloatWindowPlot2D {

	public FloatWindowPie(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
		super(plot, init, x, y, width, height);
		// Both constructors install the same settings panel, so a plot read from a stream gets it
		// just as a new plot does.
		setAccessorPanel(createSettingsPanel("Value"));
	}

	public FloatWindowPie(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
		setAccessorPanel(createSettingsPanel("Value"));
	}

	@Override
	public AbstractAxisLayer createLayer(PlotInit init, int index) {
		return new PieLayer(this, init, index);
	}

	@Override
	protected PlotGrid createPlotGround() {
		return new PlotPie(Color.white);
	}

	/** A slice's point is its middle, at two thirds of the radius. */
	@Override
	public void translateToScreenInt(int[] coords, ZoneLeaf leaf) {
		((PlotPie) plotGround).middle(coords, ((PlotPie) plotGround).angles(), getLayer(0).getRootList().indexOf(leaf));
	}

	@Override
	public byte getTreeType() {
		return 8;
	}

	/** The sum of the slices' values. */
	public double getSum() {
		// Adds sliceValue for every leaf, so hidden leaves and missing or non-positive values add
		// nothing; with no counted leaf the sum is 0.
		double sum = 0;
		for (ZoneLeaf leaf : getLayer(0).getRootList()) {
			sum += sliceValue(leaf);
		}
		return sum;
	}

	private static double sliceValue(ZoneLeaf leaf) {
		double value = leaf.getValue((byte) 0);
		// NaN > 0 is false, so a missing value gives 0 just like a hidden leaf; for example,
		// values 3, -2 and NaN give 3, 0 and 0.
		return leaf.isVisible() && value > 0 ? value : 0;
	}

	@Override
	public String getInfoAtIndex(AbstractAxisLayer layer, int primary, int secondary) {
		ZoneLeaf leaf = getLeafAtIndex(layer, primary, secondary);
		// When no leaf is found this returns an empty string, while getToolTip returns null in
		// that case.
		return leaf == null ? "" : leaf.getLayer().getComment(leaf) + "\n" + info(leaf, "\n");
	}

	@Override
	protected String getToolTip(ZoneLeaf leaf) {
		return leaf == null ? null : "<html><b>" + leaf.getLayer().getComment(leaf, "<br>") + "</b><br>" + info(leaf, "<br>") + "</html>";
	}

	private String info(ZoneLeaf leaf, String lineBreak) {
		// The share is recomputed against the whole sum; visible values 1 and 3 show 25% and 75%.
		return "Value: " + NiceDataFormat.toString(leaf.getValue((byte) 0)) + lineBreak + "Size: "
				+ NiceDataFormat.toString(sliceValue(leaf) * 100 / getSum(), 4) + "%" + lineBreak;
	}

	/** Each object's slice has its own colour. */
	private static class PieLayer extends AbstractAxisLayer {
		PieLayer(FloatWindowPie plot, PlotInit init, int index) {
			super(plot, init, null, null, index);
		}

		@Override
		protected void createLeaves() {
			for (int i = 0; i < getNrObjects(); i++) {
				// Stepping the hue by the golden-ratio fraction keeps neighbouring objects far
				// apart in colour: i = 0, 1, 2 give hues 0, 0.618 and 0.236.
				float hue = (i * 0.618034f) % 1f;
				// Leaf i holds object i, so root-list order is object order, which
				// translateToScreenInt relies on through indexOf.
				rootList.add(new ZoneLeaf(Color.getHSBColor(hue, 0.55f, 0.95f), (byte) 0, i, 0, this));
			}
		}
	}

	/** The pie in the middle of the plot ground, with the selected slices outlined. */
	private class PlotPie extends PlotGrid {
		PlotPie(Color color) {
			super(color, 0, 0);
		}

		private double radius() {
			// Half the shorter side less a 20-pixel margin, but never below 1.
			return Math.max(1, Math.min(width, height) / 2.0 - 20);
		}

		private double centerX() {
			return origoX + width / 2.0;
		}

		private double centerY() {
			return origoY + height / 2.0;
		}

		/** The start angle of each slice in degrees, counted clockwise from the top, and its extent. */
		private double[][] angles() {
			List<ZoneLeaf> leaves = getLayer(0).getRootList();
			double[][] angles = new double[leaves.size()][2];
			double sum = getSum();
			double start = 0;
			for (int i = 0; i < leaves.size(); i++) {
				// Guarding sum == 0 keeps every extent at 0 instead of dividing by zero; values 1
				// and 3 give slices [0, 90] and [90, 270].
				double extent = sum == 0 ? 0 : sliceValue(leaves.get(i)) * 360 / sum;
				angles[i][0] = start;
				angles[i][1] = extent;
				start += extent;
			}
			return angles;
		}

		private Arc2D slice(double[] angle) {
			double r = radius();
			// Arc2D counts degrees counter-clockwise from three o'clock, so 90 - start turns
			// clockwise-from-top into that frame, and the negative extent sweeps clockwise; start
			// 0 and extent 90 runs from the top to the right.
			return new Arc2D.Double(centerX() - r, centerY() - r, 2 * r, 2 * r, 90 - angle[0], -angle[1], Arc2D.PIE);
		}

		@Override
		public void paint(Graphics2D g, byte flag, double scale) {
			if (!paintBackground(g, flag)) {
				return;
			}
			List<ZoneLeaf> leaves = getLayer(0).getRootList();
			double[][] angles = angles();
			for (int i = 0; i < leaves.size(); i++) {
				// Zero-extent slices are neither filled nor outlined.
				if (angles[i][1] > 0) {
					Arc2D arc = slice(angles[i]);
					g.setColor(leaves.get(i).getColor());
					g.fill(arc);
					g.setStroke(leaves.get(i).isSelected() ? selStroke : axisStroke);
					// A white outline separates unselected slices, while selected ones get the
					// thicker stroke and a darker selection colour.
					g.setColor(leaves.get(i).isSelected() ? selectionColor.darker() : Color.white);
					g.draw(arc);
				}
			}
			g.setColor(Color.darkGray);
			g.drawString(getLabel(1), origoX + 4, origoY + height - 4);
		}

		@Override
		public ZoneLeaf getLeafAt(Point point) {
			List<ZoneLeaf> leaves = getLayer(0).getRootList();
			double[][] angles = angles();
			for (int i = 0; i < leaves.size(); i++) {
				// Only slices with an extent can be hit, and a point outside the circle matches
				// none, giving null.
				if (angles[i][1] > 0 && slice(angles[i]).contains(point)) {
					return leaves.get(i);
				}
			}
			return null;
		}

		private void middle(int[] coords, double[][] angles, int i) {
			double middle = Math.toRadians(angles[i][0] + angles[i][1] / 2);
			// Sine for x and minus cosine for y, since screen y grows downwards: angle 0 lands
			// straight above the centre, two thirds of the radius out.
			coords[0] = (int) Math.round(centerX() + Math.sin(middle) * radius() * 2 / 3);
			coords[1] = (int) Math.round(centerY() - Math.cos(middle) * radius() * 2 / 3);
		}

		/** The slices whose middle lies in the rectangle. */
		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromScreen(int x, int y, int w, int h, boolean onlyUnselected,
				byte rubberType) {
			LinkedList<ZoneLeaf> found = new LinkedList<>();
			List<ZoneLeaf> leaves = getLayer(0).getRootList();
			double[][] angles = angles();
			int[] p = new int[2];
			for (int i = 0; i < leaves.size(); i++) {
				middle(p, angles, i);
				// Only the slice's middle point is tested, so a rectangle that crosses a slice
				// without covering its middle leaves it out.
				if (angles[i][1] > 0 && p[0] >= x && p[0] <= x + w && p[1] >= y && p[1] <= y + h
						&& !(onlyUnselected && leaves.get(i).isSelected())) {
					found.add(leaves.get(i));
				}
			}
			return found;
		}
	}
}
