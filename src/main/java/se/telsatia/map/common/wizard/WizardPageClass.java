package se.telsatia.map.common.wizard;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One page of an AbstractWizard. The answers decide which of Back, Next and Finish are enabled
 * and whether a press goes on.
 */
public class WizardPageClass extends JPanel {
	private AbstractWizard pageWizard;

	void setPageWizard(AbstractWizard wizard) {
		pageWizard = wizard;
	}

	public boolean backPressed() {
		return true;
	}

	public boolean canNext() {
		return true;
	}

	public boolean canFinish() {
		return canNext();
	}

	public boolean nextPressed() {
		return true;
	}

	public boolean finishedPressed() {
		return true;
	}

	public boolean handleFocus() {
		return false;
	}

	public void pageShown() {
	}

	protected void cleanUpChild() {
	}

	/** A listener that updates the wizard's buttons whenever a field of the page changes. */
	public DocumentListener getChangeListener() {
		return new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if (pageWizard != null) {
					pageWizard.updateButtons();
				}
			}
		};
	}
}
