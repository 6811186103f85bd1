package se.telsatia.map.common.awt;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A paint whose colour changes along x (or along y when not horizontal) through the colours
 * added at points, such as the colours of a spectrum's points along its line.
 */
public class MultiPointGradient implements Paint {
	private final boolean horizontal;
	private final List<Double> positions = new ArrayList<>();
	private final List<Color> colors = new ArrayList<>();

	public MultiPointGradient(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/** Adds a colour at a position; positions are added in increasing order. */
	public void addPoint(double position, Color color) {
		if (!positions.isEmpty() && position <= positions.get(positions.size() - 1)) {
			return;
		}
		positions.add(position);
		colors.add(color);
	}

	/** The colour when every point has the same one (or there is none), else null. */
	public Color getSingleColor() {
		for (Color color : colors) {
			if (!color.equals(colors.get(0))) {
				return null;
			}
		}
		return colors.isEmpty() ? Color.black : colors.get(0);
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		double first = positions.get(0);
		double length = positions.get(positions.size() - 1) - first;
		float[] fractions = new float[positions.size()];
		for (int i = 0; i < fractions.length; i++) {
			fractions[i] = (float) ((positions.get(i) - first) / length);
		}
		Point2D start = horizontal ? new Point2D.Double(first, 0) : new Point2D.Double(0, first);
		Point2D end = horizontal ? new Point2D.Double(first + length, 0) : new Point2D.Double(0, first + length);
		return new LinearGradientPaint(start, end, fractions, colors.toArray(new Color[0]))
				.createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	@Override
	public int getTransparency() {
		return TRANSLUCENT;
	}
}
