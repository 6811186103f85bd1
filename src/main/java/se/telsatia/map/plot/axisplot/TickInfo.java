package se.telsatia.map.plot.axisplot;

/** A tick on an axis: its position in data units and its label. */
public class TickInfo {
	public double pos;
	public String text;

	public TickInfo(double pos, String text) {
		this.pos = pos;
		this.text = text;
	}
}
