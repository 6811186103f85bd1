package se.telsatia.map.plot.axisplot.rubberband;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * A shape the user drags on a plot to select objects or to zoom. The plot passes the mouse points
 * on and asks the shape what it covers.
 */
public abstract class AbstractRubberband {

	/** What a drag does. */
	public interface RubberAction {
		byte Selection = 0;
		byte Zoom = 1;
	}

	/** The shape of a drag. */
	public interface RubberType {
		byte Normal = 0;
		byte Freehand = 1;
	}

	public static final Stroke rubberStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] { 4f, 4f }, 0f);
	protected final Component component;
	protected final Point anchorPt = new Point();
	private final Point curPoint = new Point();
	private final Point lastPoint = new Point();
	private byte type = RubberAction.Selection;

	public AbstractRubberband(Component component) {
		this.component = component;
	}

	/** Starts a drag at the point. */
	public void anchor(Point point) {
		clear();
		anchorPt.setLocation(point);
		curPoint.setLocation(point);
		lastPoint.setLocation(point);
	}

	/** Moves the drag on to the point. */
	public void stretch(Point point) {
		lastPoint.setLocation(curPoint);
		curPoint.setLocation(point);
	}

	public Point getCurPoint() {
		return curPoint;
	}

	public Point getLastPoint() {
		return lastPoint;
	}

	/** RubberAction.Selection or RubberAction.Zoom. */
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public abstract void clear();

	/** Draws the finished shape. */
	public abstract void drawLast(Graphics2D g);

	/** Draws the shape up to the current point. */
	public abstract void drawNext(Graphics2D g);

	public abstract void end();

	public abstract Rectangle getBoundingBox();

	public abstract byte getRubberType();

	public abstract boolean isInside(int x, int y);

	/** True when the shape meets the screen area. */
	public boolean intersects(Rectangle2D area) {
		return getBoundingBox().intersects(area);
	}

	/** True when the shape covers an area, rather than picking the object under a click. */
	public abstract boolean multipleSelection();

	public abstract boolean supportHandSelection();
}
