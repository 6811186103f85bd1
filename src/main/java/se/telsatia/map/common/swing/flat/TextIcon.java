/*
 * Paints a short text in a small fixed font; the icon's width and height come from the text's
 * bounds, measured once at construction.
 */
package se.telsatia.map.common.swing.flat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/** An icon that is a short text, for files that have no icon of their own. */
public class TextIcon implements Icon {
	private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 9);
	private final String text;
	private final Rectangle2D bounds;

	public TextIcon(String text) {
		this.text = text;
		bounds = FONT.getStringBounds(text, new FontRenderContext(null, true, true));
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The drawing works on a copy, so the font and colour set here do not stay on the caller's
		// graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(FONT);
		g2.setColor(c == null ? Color.GRAY : c.getForeground());
		// The bounds' y is the negative ascent, so subtracting it puts the top of the text, not
		// its baseline, at y.
		g2.drawString(text, x, y - (int) bounds.getY());
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return (int) Math.ceil(bounds.getWidth());
	}

	@Override
	public int getIconHeight() {
		return (int) Math.ceil(bounds.getHeight());
	}
}
