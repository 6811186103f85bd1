package se.telsatia.map.common.color;

import java.awt.Color;

/** A colour scale of a number of colours, from low to high. */
public interface ContinuousColorInterface {
	Color getColor(int index);

	int getNrColors();
}
