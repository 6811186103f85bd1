/*
 * Collects an activation code and activates a license with it. When Finish or Next is pressed, it
 * sends the code and an id chosen by ActiveLoginPage.getUac to the server through
 * RESTInvoker.postServer. It then hands the returned value to the wizard's activateLicense and
 * returns that method's boolean. The code field, filled by typing or by the paste button, is the
 * only input that decides whether Next is enabled.
 */
package se.telsatia.map.register.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import se.telsatia.map.main.RESTInvoker;
import se.telsatia.map.register.wizard.swing.RegisterLabel;
import se.telsatia.map.register.wizard.swing.RegisterPage;
import se.telsatia.map.register.wizard.swing.RegisterTextField;

/**
 * ActiveCodePage.java.
 *
 * Enter activation code.
 */
public class ActiveCodePage extends RegisterPage {
	private final RegisterTextField tokenTextField = new RegisterTextField(this);

	public ActiveCodePage(RegisterWizard wizard) {
		super(wizard, "Activate license by activation code");

		JButton buttonPaste = new JButton("Paste from clipboard");
		buttonPaste.setPreferredSize(new Dimension(120, 20));
		buttonPaste.setActionCommand("Paste from clipboard");
		buttonPaste.setMargin(new Insets(2, 2, 2, 2));

		// Clearing first makes the clipboard content replace the whole field. Otherwise paste
		// would only insert at the caret or replace the current selection.
		buttonPaste.addActionListener(l -> {
			tokenTextField.setText("");
			tokenTextField.paste();
		});

		// y counts grid rows, and each y++ moves to a new row. The rows are the information text,
		// the label, the code field and the paste button.
		int y = 0;
		GridBagConstraints cc = new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0);

		this.add(createInformationText("Before you can continue, you must enter activation code.\nPlease enter your activation code and press \"Finish\""),
				cc);

		cc = new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(12, 12, 0, 12), 0, 0);
		this.add(new RegisterLabel("Activation Code"), cc);
		cc.gridy = y++;
		cc.fill = GridBagConstraints.HORIZONTAL;
		add(tokenTextField, cc);
		// This last row has weighty 1.0, so it takes all extra vertical space and the rows above
		// stay packed at the top.
		this.add(buttonPaste,
				new GridBagConstraints(0, y++, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(12, 12, 0, 0), 0, 0));
	}

	@Override
	public boolean backPressed() {
		return true;
	}

	@Override
	public boolean canNext() {
		// Only emptiness is checked, so a code of just spaces still enables Next.
		return tokenTextField.getText().length() > 0;
	}

	@Override
	public boolean finishedPressed() {
		// The id comes from ActiveLoginPage.getUac, so this page and the login page pick the id by
		// the same rule.
		return getWizard().activateLicense(RESTInvoker.postServer(this, () -> RESTInvoker.getInstance().getLicenseText(tokenTextField.getText(), ActiveLoginPage.getUac((RegisterWizard) wizard))));
	}

	@Override
	public boolean handleFocus() {
		return true;
	}

	@Override
	public boolean nextPressed() {
		// Next performs the same activation as Finish.
		return finishedPressed();
	}

	@Override
	public void pageShown() {
		// Defers the focus request to a later pass of the event queue instead of running it during
		// the page switch.
		SwingUtilities.invokeLater(tokenTextField::requestFocus);
	}
}
