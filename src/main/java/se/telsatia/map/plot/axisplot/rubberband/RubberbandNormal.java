/*
 * Treats a drag as the axis-aligned rectangle between the anchor and the current point. Every
 * query rebuilds the rectangle from those two points, so it works whichever way the mouse moves.
 */
package se.telsatia.map.plot.axisplot.rubberband;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/** A rectangle dragged from the anchor to the current point. */
public class RubberbandNormal extends AbstractRubberband {

	public RubberbandNormal(Component component) {
		super(component);
	}

	@Override
	public void clear() {
		// Moves the current point onto the anchor, giving the box zero size until the next
		// stretch.
		getCurPoint().setLocation(anchorPt);
	}

	@Override
	public void drawLast(Graphics2D g) {
		g.draw(getBoundingBox());
	}

	@Override
	public void drawNext(Graphics2D g) {
		g.setStroke(rubberStroke);
		g.draw(getBoundingBox());
	}

	@Override
	public void end() {
	}

	/** The rectangle's width in pixels; 0 for a click. */
	public int getBWidth() {
		return Math.abs(getCurPoint().x - anchorPt.x);
	}

	@Override
	public Rectangle getBoundingBox() {
		Point cur = getCurPoint();
		// min gives the top-left corner and abs the size. Anchor (50,40) with current (20,70)
		// gives x 20, y 40, width 30, height 30.
		return new Rectangle(Math.min(cur.x, anchorPt.x), Math.min(cur.y, anchorPt.y), Math.abs(cur.x - anchorPt.x),
				Math.abs(cur.y - anchorPt.y));
	}

	@Override
	public byte getRubberType() {
		return RubberType.Normal;
	}

	@Override
	public boolean isInside(int x, int y) {
		Rectangle box = getBoundingBox();
		// All edges are inclusive, so a point on the right or bottom edge counts as inside.
		return x >= box.x && x <= box.x + box.width && y >= box.y && y <= box.y + box.height;
	}

	@Override
	public boolean multipleSelection() {
		// A move of more than 2 pixels on either axis counts as an area. A move of (2,1) stays a
		// click.
		return getBWidth() > 2 || Math.abs(getCurPoint().y - anchorPt.y) > 2;
	}

	@Override
	public boolean supportHandSelection() {
		return false;
	}
}
