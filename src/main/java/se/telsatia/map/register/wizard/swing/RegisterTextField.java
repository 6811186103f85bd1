package se.telsatia.map.register.wizard.swing;

import javax.swing.JTextField;

/** A text field whose edits update the wizard's buttons through its page. */
public class RegisterTextField extends JTextField {

	public RegisterTextField(RegisterPage page) {
		getDocument().addDocumentListener(page.getChangeListener());
	}
}
