package se.telsatia.map.common.tools2d;

import java.awt.geom.GeneralPath;

/** Adds line segments to a path, skipping those outside the plot or over pixels already drawn. */
public class LineTools {

	/**
	 * Adds the segment from a to b to the path and marks its pixels in the block image, unless it
	 * lies wholly outside the box from sMin (left, bottom) to sMax (right, top) or only over drawn
	 * pixels; then the path moves to b. True when the segment was added.
	 */
	public static boolean line(GeneralPath path, byte paintFlag, double[] a, double[] b, double[] sMin, double[] sMax,
			double width, double height, boolean[][] block) {
		boolean outside = Math.max(a[0], b[0]) < sMin[0] || Math.min(a[0], b[0]) > sMax[0]
				|| Math.max(a[1], b[1]) < sMax[1] || Math.min(a[1], b[1]) > sMin[1];
		double w = Math.min(width, block.length);
		double h = Math.min(height, block[0].length);
		if (outside || ((paintFlag & 8) == 0 && BlockTools.isLineBlocked(block, w, h, a, b))) {
			path.moveTo(b[0], b[1]);
			return false;
		}
		BlockTools.walk(a, b, w, h, (x, y) -> {
			block[x][y] = true;
			return 1;
		});
		path.lineTo(b[0], b[1]);
		return true;
	}
}
