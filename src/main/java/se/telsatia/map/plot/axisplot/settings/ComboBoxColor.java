package se.telsatia.map.plot.axisplot.settings;

import java.awt.Color;

import se.telsatia.map.common.color.ContinuousColorInterface;

/**
 * How objects are coloured: 0 in the layer's colour, 4 along a blue to red scale, 7 in the colour
 * most of their objects have.
 */
public class ComboBoxColor extends AbstractPlotSettingsBox {
	private static final int COLORS = 64;
	private final ContinuousColorInterface scale = new ContinuousColorInterface() {
		@Override
		public Color getColor(int index) {
			float share = Math.max(0, Math.min(COLORS - 1, index)) / (float) (COLORS - 1);
			return Color.getHSBColor(0.66f * (1 - share), 0.8f, 0.9f);
		}

		@Override
		public int getNrColors() {
			return COLORS;
		}
	};

	public ComboBoxColor() {
		addType("Layer colour", 0);
		addType("Colour scale", 4);
		addType("Object colours", 7);
	}

	public ContinuousColorInterface getContinuousColor() {
		return scale;
	}
}
