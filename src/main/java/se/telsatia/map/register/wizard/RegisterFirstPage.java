/*
 * Builds the wizard's opening page, where the user picks one of five license activation routes
 * from radio buttons that share one ButtonGroup, so at most one is selected at a time. Every
 * button reports selection through one shared item listener, which calls wizard.pageChanged(0).
 * The owning wizard then calls createWizardType to turn the selected button into a RegisterOption
 * and rebuild the pages that follow. The trial button starts out selected, and setDefaultPage
 * moves the selection to the activation code option.
 */
package se.telsatia.map.register.wizard;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import se.telsatia.map.register.wizard.swing.RegisterLabel;
import se.telsatia.map.register.wizard.swing.RegisterPage;

public class RegisterFirstPage extends RegisterPage {

    /**
     * Routes the wizard can follow. None is returned only when no button is selected, which the
     * constructor's initial selection normally prevents.
     */
    public enum RegisterOption {
        None,
        Trial,
        Login,
        ActivationCode,
        Text,
        GenerateId
    }

    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * One listener instance is shared by all five buttons, so a selection change on any of them
     * reaches the wizard the same way.
     */
    private final ItemListener itemClass = new RegisterItemClass();

    /**
     * These fields are declared after buttonGroup and itemClass because field initializers run in
     * declaration order; placed above them, each button would receive null for the group and the
     * listener.
     */
    private final RegisterRadioButton radioTrial =
            new RegisterRadioButton("Activate 30 days Free Trial", itemClass, buttonGroup);
    private final RegisterRadioButton radioActivateCode =
            new RegisterRadioButton("Activate license by activation code", itemClass, buttonGroup);
    private final RegisterRadioButton radioLogin =
            new RegisterRadioButton("Activate license by login", itemClass, buttonGroup);
    private final RegisterRadioButton radioText =
            new RegisterRadioButton("Activate license from text", itemClass, buttonGroup);
    private final RegisterRadioButton radioGenerateId =
            new RegisterRadioButton("Generate license information", itemClass, buttonGroup);

    public RegisterFirstPage(RegisterWizard wizard) {
        super(wizard, "License Wizard");
        // Bold and larger than the other options, which the button constructor sets to plain 14
        // point.
        radioTrial.setFont(new Font(getFont().getFontName(), Font.BOLD, 14));
        // The listener is already attached, so this selection already fires wizard.pageChanged(0)
        // during construction; the page1 != null test in RegisterWizard.pageChangedLocal covers
        // the case where that arrives before the wizard's page1 field is set.
        radioTrial.setSelected(true);
        // c is the grid row counter; each add takes the next row through c++, so the components
        // stack in one column in the order they are added.
        int c = 0;
        add(createInformationText("Welcome to the Evince and Breeze license wizard."), new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 0), 0, 0));
        add(new RegisterLabel("Online"), new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(36, 12, 0, 0), 0, 0));
        add(radioTrial, new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
        add(radioActivateCode, new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(12, 18, 0, 0), 0, 0));
        add(radioLogin, new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(12, 18, 0, 0), 0, 0));

        // The left inset of 42 against the buttons' 18 indents this hint under the login option
        // above it.
        add(new RegisterLabel("Username or email and password from existing account", 12), new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 42, 0, 0), 0, 0));

        add(new RegisterLabel("Offline"), new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(36, 12, 0, 0), 0, 0));
        add(radioText, new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
        add(new RegisterLabel("Available on your account page (or sent to you via email)", 12), new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 42, 0, 0), 0, 0));
        add(radioGenerateId, new GridBagConstraints(0, c++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(12, 18, 0, 0), 0, 0));

        // Only this last row has non-zero weights, so it takes up all spare space and keeps the
        // rows above packed toward the top.
        add(new RegisterLabel("Click \"Next\" to continue"), new GridBagConstraints(0, c++, 1, 1, 1.0f, 1.0f, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(12, 12, 12, 0), 0, 0));

    }


    /**
     * Tests the buttons in a fixed order and returns the first selected one. Because the
     * ButtonGroup allows at most one selection, the order does not change the result. Returns None
     * when nothing is selected.
     */
    public RegisterOption createWizardType() {
        if (radioTrial.isSelected()) {
            return RegisterOption.Trial;
        }
        if (radioLogin.isSelected()) {
            return RegisterOption.Login;
        }
        if (radioActivateCode.isSelected()) {
            return RegisterOption.ActivationCode;
        }
        if (radioText.isSelected()) {
            return RegisterOption.Text;
        }
        if (radioGenerateId.isSelected()) {
            return RegisterOption.GenerateId;
        }
        return RegisterOption.None;
    }

    /**
     * RegisterWizard.beginWizard calls this when it already holds license info. The selection
     * change fires the shared listener just as a user click would.
     */
    public void setDefaultPage() {
        radioActivateCode.setSelected(true);
    }

    /**
     * Common setup for every option: the label text is also the component name, plus a plain
     * 14-point font, a hand cursor, the shared listener and membership in the group.
     */
    private class RegisterRadioButton extends JRadioButton {

        public RegisterRadioButton(String text, ItemListener itemClass, ButtonGroup buttonGroup) {
            super(text);
            setName(text);
            setFont(new Font(getFont().getFontName(), Font.PLAIN, 14));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addItemListener(itemClass);
            // Adding each button to the group is what makes the five options mutually exclusive.
            buttonGroup.add(this);
        }
    }

    private class RegisterItemClass implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            // Only SELECTED is handled. Switching buttons also fires DESELECTED for the old
            // button, and reacting to both events would rebuild the following pages twice.
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                // RegisterWizard.pageChangedLocal treats a show value of 0 as the request to
                // rebuild the pages after the first one.
                wizard.pageChanged(0);
            }
        }
    }
}
