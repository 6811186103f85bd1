/*
 * Wizard page that fills a read-only text area with this device's codes from UniqueIdManager each
 * time the page is shown, so the user can copy them. If generating the codes throws a runtime
 * exception, the exception's message fills the area instead, so the page never stays blank.
 */
package se.telsatia.map.register.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.telsatia.map.register.UniqueIdManager;
import se.telsatia.map.register.wizard.swing.RegisterPage;

/**
 * Shows this device's identification codes, to be sent to the vendor for an offline license.
 */
public class UniqueIdPage extends RegisterPage {
	private final JTextArea textAreaIds = new JTextArea();

	public UniqueIdPage(RegisterWizard wizard) {
		super(wizard, "Generate license information");
		textAreaIds.setFont(new Font("Dialog", Font.PLAIN, 11));
		textAreaIds.setEditable(false);
		textAreaIds.setName("uniqueIdTextArea");
		add(createInformationText("Copy the information below and send it to license@vendor.example to get a license text"),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
		add(new JScrollPane(textAreaIds),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0));
	}

	@Override
	public void pageShown() {
		try {
			textAreaIds.setText(UniqueIdManager.generateUniqueId());
		} catch (RuntimeException e) {
			textAreaIds.setText(e.getMessage());
		}
		// Puts the caret back at the start after setText, so the scroll pane shows the top of the
		// text rather than where the inserted text ended.
		textAreaIds.select(0, 0);
	}
}
