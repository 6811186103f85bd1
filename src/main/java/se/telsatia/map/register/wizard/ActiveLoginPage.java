/*
 * Collects a username or email and a password and activates a license with them. On Finish or Next
 * it sends both, plus an id from getUac, to the server through RESTInvoker.postServer. The
 * returned value goes to the wizard's activateLicense. getUac is static and public, and
 * ActiveCodePage calls it too, so both activation pages choose the id the same way.
 */
package se.telsatia.map.register.wizard;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.SwingUtilities;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.main.RESTInvoker;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.UniqueIdManager;
import se.telsatia.map.register.wizard.swing.RegisterLabel;
import se.telsatia.map.register.wizard.swing.RegisterPage;
import se.telsatia.map.register.wizard.swing.RegisterPasswordField;
import se.telsatia.map.register.wizard.swing.RegisterTextField;

/**
 * ActiveLoginPage.java.
 *
 * Login to Get license key
 */
public class ActiveLoginPage extends RegisterPage {
	private final RegisterTextField usernameTextfield = new RegisterTextField(this);
	/**
	 * The password is held as a char array and turned into a String only when it is sent.
	 */
	private final RegisterPasswordField passwordTextfield = new RegisterPasswordField(this);

	public ActiveLoginPage(RegisterWizard wizard) {
		super(wizard, "Activate license by login");

		int y = 0;

		GridBagConstraints cc = new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0);
		this.add(createInformationText("Before you can continue, you must login.\nPlease enter your username or email and password and press \"Finish\""), cc);

		cc = new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(12, 12, 0, 0), 0, 0);
		this.add(new RegisterLabel("Username or email"), cc);
		cc = new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 12, 0, 12), 0, 0);
		this.add(usernameTextfield, cc);

		cc = new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 12, 0, 12), 0, 0);
		this.add(new RegisterLabel("Password"), cc);

		// weighty 1.0 on the last row pushes the unused height below the password field.
		cc = new GridBagConstraints(0, y++, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 12, 0, 12), 0, 0);
		this.add(passwordTextfield, cc);
	}

	@Override
	public boolean backPressed() {
		return true;
	}

	@Override
	public boolean canNext() {
		// Both fields must be non-empty; no format check is made on the username or email.
		return usernameTextfield.getText().length() > 0 && passwordTextfield.getPassword().length > 0;
	}

	@Override
	public boolean finishedPressed() {
		return getWizard().activateLicense(RESTInvoker.postServer(this, () -> RESTInvoker.getInstance().getLicenseText(
				usernameTextfield.getText(),
				new String(passwordTextfield.getPassword()),
				getUac((RegisterWizard) wizard))));
	}

	@Override
	public boolean handleFocus() {
		return true;
	}

	@Override
	public boolean nextPressed() {
		return finishedPressed();
	}

	@Override
	public void pageShown() {
		SwingUtilities.invokeLater(usernameTextfield::requestFocus);
	}

	/**
	 * Returns the current RegInfo's serialUAC when it is non-empty and
	 * UniqueIdManager.matchAllSerial accepts it. A serial that is rejected is logged at debug
	 * level first. In every other case, including a null RegInfo or a null or empty serial, it
	 * returns a freshly generated id.
	 */
	public static String getUac(RegisterWizard wizard) {
		RegInfo ri = wizard.getCurrentRegInfo();

		if (ri != null && ri.serialUAC != null && ri.serialUAC.length() > 0) {
			if (UniqueIdManager.matchAllSerial(ri.serialUAC)) {
				return ri.serialUAC;
			}

			Logg.debug("Not valid uac for getting license by username and password, using default instead");
		}

		return UniqueIdManager.generateOneUniqueId();
	}
}
