package se.telsatia.map.register.wizard.swing;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import se.telsatia.map.common.wizard.WizardPageClass;
import se.telsatia.map.register.wizard.RegisterWizard;

/**
 * A page of the license wizard: a grid of components under a title that the wizard shows in its
 * title bar.
 */
public class RegisterPage extends WizardPageClass {
	protected final RegisterWizard wizard;
	private final String title;

	public RegisterPage(RegisterWizard wizard, String title) {
		setLayout(new GridBagLayout());
		this.wizard = wizard;
		this.title = title;
	}

	public RegisterWizard getWizard() {
		return wizard;
	}

	public String getTitle() {
		return title;
	}

	/** A read-only, wrapping text in the page's colours. */
	protected JComponent createInformationText(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setFont(new Font(getFont().getFontName(), Font.PLAIN, 13));
		return area;
	}
}
