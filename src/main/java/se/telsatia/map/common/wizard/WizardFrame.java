package se.telsatia.map.common.wizard;

import javax.swing.Icon;
import javax.swing.JFrame;

import se.telsatia.map.common.update.UpdateHelper;

/**
 * Shows an AbstractWizard in a frame of its own, for a wizard run without the main window.
 */
public class WizardFrame extends JFrame implements AbstractWizard.WizardWindow {
	private final AbstractWizard wizard;
	private final boolean centered;

	public WizardFrame(String title, AbstractWizard wizard, Icon icon, UpdateHelper.Product product,
			boolean resizable, boolean undecorated, boolean alwaysOnTop, boolean centered) {
		super(product + " " + title);
		this.wizard = wizard;
		this.centered = centered;
		setResizable(resizable);
		setUndecorated(undecorated);
		setAlwaysOnTop(alwaysOnTop);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Opens the frame and returns at once with JOptionPane.CANCEL_OPTION. */
	@Override
	public int executeWizard() {
		return wizard.execute(this, null, centered);
	}
}
