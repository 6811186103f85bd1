/*
 * Draws and tests a freehand lasso selection. Each drawNext call extends a path from the anchor
 * through the current point and draws a closing line back to the first point, while end closes the
 * path itself. Once any point is added, hit tests use the path's shape; before that every hit test
 * succeeds and, on a scatter component, the bounding box is a small square around the current
 * point.
 */
package se.telsatia.map.plot.axisplot.rubberband;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import se.telsatia.map.plot.axisplot.plot2D.scatter.FloatWindowScatter;

public class RubberbandFrihand extends AbstractRubberband {

	private final GeneralPath path = new GeneralPath();

	private final Point firstPoint = new Point();


	public RubberbandFrihand(final Component component) {
		super(component);
	}


	@Override
	public void clear() {
		path.reset();
	}


	@Override
	public void drawLast(final Graphics2D g) {
		final Point lastPoint = getLastPoint();
		g.draw(path);
		// This closing segment is only drawn; end adds it to the path.
		g.drawLine(lastPoint.x, lastPoint.y, firstPoint.x, firstPoint.y);
	}


	@Override
	public void drawNext(final Graphics2D g) {
		final Point curPoint = getCurPoint();
		// An empty path, as after clear, makes the next drag start a new path at the anchor.
		if (path.getCurrentPoint() == null) {
			path.moveTo(anchorPt.x, anchorPt.y);
			firstPoint.setLocation(anchorPt);
		}
		path.lineTo(curPoint.x, curPoint.y);
		g.draw(path);
		g.drawLine(curPoint.x, curPoint.y, firstPoint.x, firstPoint.y);
	}


	@Override
	public void end() {
		if (path.getCurrentPoint() != null) {
			path.closePath();
		}
	}


	@Override
	public Rectangle getBoundingBox() {
		if (!multipleSelection() && supportHandSelection()) {
			final Point curPoint = getCurPoint();
			// A 24-pixel square centred on the point: (100, 50) gives x 88, y 38, width 24, height
			// 24.
			return new Rectangle(curPoint.x - 12, curPoint.y - 12, 24, 24);
		}
		return path.getBounds();
	}


	@Override
	public byte getRubberType() {
		return RubberType.Freehand;
	}


	@Override
	public boolean isInside(final int x, final int y) {
		// With no path yet, every point counts as inside.
		return multipleSelection() ? path.contains(x, y) : true;
	}


	@Override
	public boolean intersects(final Rectangle2D area) {
		return multipleSelection() ? path.intersects(area) : true;
	}


	@Override
	public boolean multipleSelection() {
		return path.getCurrentPoint() != null;
	}


	@Override
	public boolean supportHandSelection() {
		return (component instanceof FloatWindowScatter);
	}
}
