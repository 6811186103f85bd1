package se.telsatia.map.common.tools2d;

/**
 * A block image is one flag per screen pixel, set where a line has been drawn, so that lines over
 * pixels already drawn can be skipped.
 */
public class BlockTools {

	/** Walks the pixels of the line from a to b; visit returns false to stop. */
	static boolean walk(double[] a, double[] b, double width, double height, java.util.function.IntBinaryOperator visit) {
		int x0 = (int) a[0];
		int y0 = (int) a[1];
		int x1 = (int) b[0];
		int y1 = (int) b[1];
		int dx = Math.abs(x1 - x0);
		int dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			if (x0 >= 0 && y0 >= 0 && x0 < width && y0 < height && visit.applyAsInt(x0, y0) == 0) {
				return false;
			}
			if (x0 == x1 && y0 == y1) {
				return true;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
	}

	/** True when every pixel of the line inside the image is already drawn. */
	public static boolean isLineBlocked(boolean[][] block, double width, double height, double[] a, double[] b) {
		return walk(a, b, Math.min(width, block.length), Math.min(height, block.length == 0 ? 0 : block[0].length),
				(x, y) -> block[x][y] ? 1 : 0);
	}
}
