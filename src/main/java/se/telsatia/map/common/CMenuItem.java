package se.telsatia.map.common;

import javax.swing.JCheckBoxMenuItem;

/** A popup menu entry that shows whether its choice is on. */
public class CMenuItem extends JCheckBoxMenuItem {

	public CMenuItem(String text, boolean selected) {
		super(text, selected);
	}
}
