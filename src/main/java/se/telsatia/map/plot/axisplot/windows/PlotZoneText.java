package se.telsatia.map.plot.axisplot.windows;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/** A band with a centred text, such as the plot's title. */
public class PlotZoneText extends PlotZone {
	private final boolean vertical;
	private String text = "";

	/** A band at position x taking share of the window's height, written across or, if vertical, up. */
	public PlotZoneText(Color background, double x, double share, boolean vertical) {
		super(background, share);
		this.vertical = vertical;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	public void paintZone(Graphics2D g, byte flag, double scale) {
		if (!paintBackground(g, flag)) {
			return;
		}
		g.setColor(Color.black);
		g.setFont(g.getFont().deriveFont(Font.BOLD, (float) (13 * scale)));
		FontMetrics fm = g.getFontMetrics();
		int x = origoX + (width - fm.stringWidth(text)) / 2;
		int y = origoY + (height + fm.getAscent()) / 2 - 2;
		if (vertical) {
			Graphics2D rotated = (Graphics2D) g.create();
			rotated.rotate(-Math.PI / 2, origoX + width / 2.0, origoY + height / 2.0);
			rotated.drawString(text, x, y);
			rotated.dispose();
		} else {
			g.drawString(text, x, y);
		}
	}
}
