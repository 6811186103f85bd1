package se.telsatia.map.plot.spectral;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import se.telsatia.map.plot.PlotMouseAdapter;

/**
 * A small plot with axes, drawn into an image: the plot area (sx, sy, width, height) inside
 * margins for the axes, and the data range from setMinMax. x values can be named (setValues); a
 * right click opens a popup.
 */
public abstract class AbstractPlotPanel extends JPanel implements PlotMouseAdapter {
	protected static final Stroke singleline = new BasicStroke(1.0f);
	/** In preview the axes are left out. */
	protected boolean ispreview;
	protected int sx;
	protected int sy;
	protected int width;
	protected int height;
	private double xmin;
	private double xmax = 1;
	private double ymin;
	private double ymax = 1;
	private double conversionValue = 1;
	private String[] values;

	public AbstractPlotPanel() {
		setBackground(Color.white);
		setForeground(Color.black);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/** Sets the shown range; the x axis labels show x times conversionValue. */
	public void setMinMax(double xmin, double xmax, double ymin, double ymax, double conversionValue) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		this.conversionValue = conversionValue;
	}

	/** Names the x positions 0, 1, 2...; null for numbers. */
	public void setValues(String[] values) {
		this.values = values;
	}

	/** The name of x position index, or its value when positions are not named. */
	public String getValue(int index) {
		return values != null && index >= 0 && index < values.length ? values[index]
				: se.telsatia.map.common.NiceDataFormat.toString(index * conversionValue);
	}

	/** The x axis title; null for none. */
	protected String getXaxisDesc() {
		return null;
	}

	public Color getGridColor() {
		return Color.lightGray;
	}

	public Color getZeroColor() {
		return Color.gray;
	}

	public void Real2Screen(double[] p, double x, double y) {
		p[0] = sx + (x - xmin) / (xmax - xmin) * width;
		p[1] = sy + height - (y - ymin) / (ymax - ymin) * height;
	}

	public void Screen2Real(double[] p, double x, double y) {
		p[0] = xmin + (x - sx) / width * (xmax - xmin);
		p[1] = ymin + (sy + height - y) / height * (ymax - ymin);
	}

	/** Draws the plot again. */
	public void contentPaint() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(getFont());
		paint(image.getRaster(), g2, w, h);
		g2.dispose();
		g.drawImage(image, 0, 0, null);
	}

	/** Paints the background and, unless in preview, the axes with their ticks and titles. */
	protected void paint(WritableRaster raster, Graphics2D g, int w, int h) {
		FontMetrics fm = g.getFontMetrics();
		sx = 60;
		sy = 10;
		width = Math.max(1, w - sx - 10);
		height = Math.max(1, h - sy - 2 * fm.getHeight() - 12);
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		if (ispreview) {
			return;
		}
		new AxisHelper(this, xmin, xmax, xmax - xmin, conversionValue, 0, values).drawXaxis(g, 5, sy + height, width, true);
		new AxisHelper(this, ymin, ymax, ymax - ymin, 1, 0, null).drawYaxis(g, height, sx, width, true);
		g.setColor(getForeground());
		g.drawRect(sx, sy, width, height);
		String title = getXaxisDesc();
		if (title != null) {
			g.drawString(title, sx + (width - fm.stringWidth(title)) / 2, h - 4);
		}
	}

	/** Adds the plot's actions to its popup menu. */
	protected void addToPopup(JPopupMenu popup) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			JPopupMenu popup = new JPopupMenu();
			addToPopup(popup);
			popup.show(this, e.getX(), e.getY());
		}
	}
}
