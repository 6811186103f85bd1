/*
 * Element-wise arithmetic on float vectors. minus, plus and scale each return a new array and
 * leave their inputs unchanged, while dot sums the pairwise products.
 */
package se.telsatia.map.plot.axisplot.plot3D;

/** Vector arithmetic on float vectors of equal length. */
public class MatrixFuncs {

	public static float[] minus(float[] a, float[] b) {
		// The result length comes from a; a shorter b throws ArrayIndexOutOfBoundsException, and
		// the extra values of a longer b are ignored.
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = a[i] - b[i];
		}
		return r;
	}

	public static float[] plus(float[] a, float[] b) {
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = a[i] + b[i];
		}
		return r;
	}

	public static float dot(float[] a, float[] b) {
		float sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}

	public static float[] scale(float[] a, float s) {
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = a[i] * s;
		}
		return r;
	}
}
