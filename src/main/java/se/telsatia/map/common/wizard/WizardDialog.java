package se.telsatia.map.common.wizard;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JDialog;

/**
 * Shows an AbstractWizard in a dialog.
 */
public class WizardDialog extends JDialog implements AbstractWizard.WizardWindow {
	private final AbstractWizard wizard;

	public WizardDialog(Frame owner, String title, AbstractWizard wizard, Icon icon, boolean modal,
			boolean resizable, boolean undecorated) {
		super(owner, title, modal);
		this.wizard = wizard;
		setResizable(resizable);
		setUndecorated(undecorated);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Opens the dialog; a modal one returns JOptionPane.OK_OPTION or CANCEL_OPTION once closed. */
	@Override
	public int executeWizard() {
		return wizard.execute(this, getOwner(), true);
	}
}
