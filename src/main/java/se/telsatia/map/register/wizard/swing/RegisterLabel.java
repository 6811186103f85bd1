package se.telsatia.map.register.wizard.swing;

import java.awt.Font;

import javax.swing.JLabel;

/** A label of the license wizard, 14 point unless a size is given. */
public class RegisterLabel extends JLabel {

	public RegisterLabel(String text) {
		this(text, 14);
	}

	public RegisterLabel(String text, int size) {
		super(text);
		setFont(new Font(getFont().getFontName(), Font.PLAIN, size));
	}
}
