/*
 * Shows the wizard's final page: a bold heading, a read-only text area inside a scroll pane, and a
 * prompt to press Finish. Back and Next are always allowed, and nothing is done when the page is
 * shown. The constructor builds the layout through jbInit and catches any exception there, logging
 * and reporting it through ErrorHandler instead of throwing it.
 */
package se.telsatia.map.register.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.wizard.WizardPageClass;

/**
 * LastPage.java.
 *
 * Last page in wizard
 */
public class LastPage extends WizardPageClass {
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea textAreaLicense = new JTextArea();
	/**
	 * Set in the constructor and cleared in cleanUpChild.
	 */
	RegisterWizard rw;

	public LastPage(RegisterWizard wizard) {
		rw = wizard;

		try {
			jbInit();
		} catch (Exception e) {
			ErrorHandler.logAndReportException(e);
		}
	}

	@Override
	public boolean backPressed() {
		return true;
	}

	@Override
	public boolean canNext() {
		return true;
	}

	@Override
	public void pageShown() {
	}

	@Override
	protected void cleanUpChild() {
		rw = null;
	}

	private void jbInit() throws Exception {
		JLabel jLabelHead = new JLabel("Thank you for choosing Evince");
		jLabelHead.setFont(new Font("Dialog", Font.BOLD, 12));

		this.setLayout(new GridBagLayout());

		textAreaLicense.setEnabled(true);
		textAreaLicense.setFont(new Font("Dialog", Font.PLAIN, 11));
		textAreaLicense.setEditable(false);
		textAreaLicense.setText("");
		textAreaLicense.setWrapStyleWord(false);
		this.add(jLabelHead, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The scroll pane is the only component with weights of 1.0, so it absorbs all extra width
		// and height.
		this.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
		this.add(new JLabel("Press \"Finish\" to start using Evince..."), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		// Places the text area as the scroll pane's viewport view, which makes it scroll inside
		// the pane.
		jScrollPane1.getViewport().add(textAreaLicense, null);
	}
}
