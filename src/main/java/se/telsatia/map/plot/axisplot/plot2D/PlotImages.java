package se.telsatia.map.plot.axisplot.plot2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import se.telsatia.map.plot.axisplot.ZoneLeaf;

/**
 * Draws objects as dots, fast: a block image marks the pixels drawn in the current pass (block
 * index), so that an object on a pixel already drawn in the pass is skipped. incBlockIndex starts
 * a new pass without clearing the image.
 */
public class PlotImages {

	/** How an object is drawn: its diameter in pixels at scale 1. */
	public static class ResourceNode {
		private final double size;

		public ResourceNode(double size) {
			this.size = size;
		}

		public double getSize() {
			return size;
		}
	}

	private static Color borderColor = Color.black;
	private static int[][] blockImage = new int[0][0];
	private static int blockIndex = 1;

	public static void setBorderColor(Color color) {
		borderColor = color;
	}

	/** A new, empty block image of the plot's size. */
	public static void setBlockImage(int width, int height) {
		blockImage = new int[Math.max(0, width)][Math.max(0, height)];
		blockIndex = 1;
	}

	public static void incBlockIndex() {
		blockIndex++;
	}

	/** Draws the object as a dot at coords unless its pixel is drawn in this pass; true when drawn. */
	public static boolean drawAccelerated(ResourceNode node, Graphics2D g, ZoneLeaf leaf, int[] coords, double scale,
			boolean borders) {
		int x = coords[0];
		int y = coords[1];
		if (x >= 0 && y >= 0 && x < blockImage.length && y < blockImage[x].length) {
			if (blockImage[x][y] == blockIndex) {
				return false;
			}
			blockImage[x][y] = blockIndex;
		}
		int d = (int) Math.max(2, node.getSize() * leaf.getSize() * scale);
		g.setColor(leaf.getColor());
		g.fillOval(x - d / 2, y - d / 2, d, d);
		if (borders) {
			g.setColor(borderColor);
			g.drawOval(x - d / 2, y - d / 2, d, d);
		}
		return true;
	}

	/** Marks a selected object with a ring around its dot, filled with inner unless it is null. */
	public static void drawSelection(Graphics2D g, ZoneLeaf leaf, int[] coords, double scale, Color inner, boolean ring) {
		int d = (int) Math.max(6, 10 * leaf.getSize() * scale);
		if (inner != null) {
			g.setColor(inner);
			g.fillOval(coords[0] - d / 2, coords[1] - d / 2, d, d);
		}
		if (ring) {
			g.setColor(Color.black);
			g.setStroke(new BasicStroke((float) scale));
			g.drawOval(coords[0] - d / 2, coords[1] - d / 2, d, d);
		}
	}
}
