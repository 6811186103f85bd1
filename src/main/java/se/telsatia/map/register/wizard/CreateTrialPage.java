/*
 * Collects the details for a new trial account and creates a license for it. Before sending, it
 * checks that the email is valid, that the password has at least five characters and that the
 * confirmation matches. It then calls RESTInvoker.createLicense through postServer with a freshly
 * generated unique id, the selected feature codes and the wizard's product, and passes the result
 * to the wizard's activateLicense. The chooseFeatureAvailable flag switches between two modes.
 * When it is set, Finish is disabled and Next only validates, leaving the public
 * activateLicense(List) for a caller that has the chosen features. When it is clear, both Finish
 * and Next activate with no features.
 */
package se.telsatia.map.register.wizard;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

import se.telsatia.map.main.RESTInvoker;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.UniqueIdManager;
import se.telsatia.map.register.wizard.swing.RegisterLabel;
import se.telsatia.map.register.wizard.swing.RegisterPage;
import se.telsatia.map.register.wizard.swing.RegisterPasswordField;
import se.telsatia.map.register.wizard.swing.RegisterTextField;

/**
 * CreateTrialPage.java.
 *
 * Create trial.
 */
public class CreateTrialPage extends RegisterPage {

	private final RegisterTextField emailTextfield = new RegisterTextField(this);
	private final RegisterTextField firstNameTextfield = new RegisterTextField(this);
	private final RegisterTextField lastNameTextfield = new RegisterTextField(this);
	private final RegisterTextField organisationTextfield = new RegisterTextField(this);

	private final RegisterPasswordField passwordTextfield = new RegisterPasswordField(this);
	private final RegisterPasswordField reenterPasswordTextfield = new RegisterPasswordField(this);

	/**
	 * Defaults to false and is changed only through chooseFeatureAvailable(boolean).
	 */
	private boolean chooseFeatureAvailable;

	public CreateTrialPage(RegisterWizard wizard) {
		super(wizard, "Activate 30 days Free Trial (1 of 2)");

		final String textNew = "Register a new account to activate your 30 days Free Trial\nAll fields are required";

		int y = 0;

		this.add(createInformationText(textNew),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Email"),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(emailTextfield, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Firstname"),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(firstNameTextfield, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Lastname"),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(lastNameTextfield, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Organisation"),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(organisationTextfield, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Password"),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(passwordTextfield, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
		this.add(new RegisterLabel("Confirm password"),
				new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
		// y is not advanced here because this is the last row. Its weighty of 1.0 takes the
		// leftover height so the fields stay at the top.
		this.add(reenterPasswordTextfield, new GridBagConstraints(0, y, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 12), 0, 0));
	}

	@Override
	public boolean backPressed() {
		return true;
	}

	@Override
	public boolean canNext() {
		// StringUtils.isEmpty is true only for null or "", so fields holding only spaces still
		// enable Next. Email format and password rules are checked later, in validatePage.
		return !StringUtils.isEmpty(emailTextfield.getText()) &&
				!StringUtils.isEmpty(firstNameTextfield.getText()) &&
				!StringUtils.isEmpty(lastNameTextfield.getText()) &&
				!StringUtils.isEmpty(organisationTextfield.getText()) &&
				passwordTextfield.getPassword().length > 0 &&
				reenterPasswordTextfield.getPassword().length > 0;
	}

	@Override
	public boolean canFinish() {
		// Finish is offered only when no feature step is expected and every field is filled.
		return !chooseFeatureAvailable && canNext();
	}

	@Override
	public boolean nextPressed() {
		// In feature mode, Next only reports whether validation passed and sends nothing to the
		// server.
		if (chooseFeatureAvailable) {
			return validatePage();
		}

		return finishedPressed();
	}

	@Override
	public boolean finishedPressed() {
		// An empty list makes getFeatures return "", so the request carries no feature codes.
		return activateLicense(new ArrayList<>());
	}

	public boolean activateLicense(List<RegInfo.LicenseFeature> selectedFeatures) {
		// If validation fails, a dialog has already been shown and no server call is made.
		if (!validatePage()) {
			return false;
		}

		// A new unique id is generated on each call rather than taken from the registration data.
		return getWizard().activateLicense(RESTInvoker.postServer(this, () -> RESTInvoker.getInstance().createLicense(
					firstNameTextfield.getText(),
					lastNameTextfield.getText(),
					emailTextfield.getText(),
					organisationTextfield.getText(),
					new String(passwordTextfield.getPassword()),
					UniqueIdManager.generateOneUniqueId(),
					getFeatures(selectedFeatures),
					new String[0], new String[0],
					getWizard().getProduct())));
	}

	/**
	 * Joins the feature codes with ';' and no trailing separator. For example, codes "X" and "Y"
	 * give "X;Y", one code gives just that code, and an empty list gives "".
	 */
	private static String getFeatures(List<RegInfo.LicenseFeature> selectedFeatures) {
		StringBuffer sb = new StringBuffer();

		for (RegInfo.LicenseFeature licenseFeature : selectedFeatures) {
			if (sb.length() > 0) {
				sb.append(";");
			}

			sb.append(licenseFeature.code);
		}

		return sb.toString();
	}

	private boolean validatePage() {
		// The checks run in order: email, password length, then confirmation. Only the first
		// failure is reported, through a dialog whose DEFAULT_OPTION shows a single OK button.
		if (!EmailValidator.getInstance().isValid(emailTextfield.getText())) {
			JOptionPane.showConfirmDialog(this, "Email address not valid", "Information", JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null);
			return false;
		}

		String password = new String(passwordTextfield.getPassword());

		// The length counts characters, so "abcd" is rejected and "abcde" passes.
		if (password.length() < 5) {
			JOptionPane.showConfirmDialog(this, "Password must be at least 5 characters", "Information",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
			return false;
		}

		// This is an exact, case-sensitive comparison with the confirmation field.
		if (!password.equals(new String(reenterPasswordTextfield.getPassword()))) {
			JOptionPane.showConfirmDialog(this, "Password and confirm password is not similar", "Information",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
			return false;
		}

		return true;
	}

	@Override
	public void pageShown() {
		SwingUtilities.invokeLater(emailTextfield::requestFocus);
	}

	public void chooseFeatureAvailable(boolean available) {
		chooseFeatureAvailable = available;
	}
}
