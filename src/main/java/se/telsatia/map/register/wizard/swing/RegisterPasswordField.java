package se.telsatia.map.register.wizard.swing;

import javax.swing.JPasswordField;

/** A password field whose edits update the wizard's buttons through its page. */
public class RegisterPasswordField extends JPasswordField {

	public RegisterPasswordField(RegisterPage page) {
		getDocument().addDocumentListener(page.getChangeListener());
	}
}
