package se.telsatia.map.common.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Borders in the program's own look: a titled etched line.
 */
public class EvinceBorderFactory {

	public static Border createEvinceBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}
}
