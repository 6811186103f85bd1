package se.telsatia.map.common.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A wizard: pages shown one at a time in the centre, with Back, Next, Finish and Cancel in the
 * window that holds it (WizardDialog or WizardFrame). Showing page i calls pageChanged(i).
 */
public abstract class AbstractWizard extends JPanel {

	/** The window that shows a wizard. */
	public interface WizardWindow {
		int executeWizard();

		void setTitle(String title);
	}

	protected WizardPageClass currentPage;
	protected WizardWindow wizardWindow;
	private final ArrayList<WizardPageClass> pages = new ArrayList<>();
	private final ArrayList<String> titles = new ArrayList<>();
	private final CardLayout cards = new CardLayout();
	private final JPanel pagePanel = new JPanel(cards);
	private final JButton backButton = new JButton("< Back");
	private final JButton nextButton = new JButton("Next >");
	private final JButton finishButton = new JButton("Finish");
	private final JButton cancelButton = new JButton("Cancel");
	private int result = JOptionPane.CANCEL_OPTION;

	public AbstractWizard(String name) {
		super(new BorderLayout());
		setName(name);
		add(pagePanel, BorderLayout.CENTER);
		backButton.addActionListener(e -> {
			if (currentPage.backPressed()) {
				showPage(pages.indexOf(currentPage) - 1);
			}
		});
		nextButton.addActionListener(e -> {
			int index = pages.indexOf(currentPage);
			if (currentPage.nextPressed()) {
				if (index + 1 < pages.size()) {
					showPage(index + 1);
				} else {
					close(JOptionPane.OK_OPTION);
				}
			}
		});
		finishButton.addActionListener(e -> {
			if (currentPage.finishedPressed()) {
				close(JOptionPane.OK_OPTION);
			}
		});
		cancelButton.addActionListener(e -> close(JOptionPane.CANCEL_OPTION));
	}

	protected abstract String getHelpID();

	protected abstract void pageChangedLocal(WizardPageClass newPage, int show);

	/** Called before the window shows the wizard. */
	public void beginWizard() {
	}

	public void addPage(WizardPageClass page, String title) {
		page.setPageWizard(this);
		pages.add(page);
		titles.add(title);
		pagePanel.add(page, String.valueOf(System.identityHashCode(page)));
		updateButtons();
	}

	/** Removes every page but the first. */
	public void removePagesKeepOne() {
		while (pages.size() > 1) {
			pagePanel.remove(pages.remove(pages.size() - 1));
			titles.remove(titles.size() - 1);
		}
	}

	public void pageChanged(int show) {
		pageChangedLocal(currentPage, show);
		updateButtons();
	}

	void showPage(int index) {
		currentPage = pages.get(index);
		cards.show(pagePanel, String.valueOf(System.identityHashCode(currentPage)));
		pageChanged(index);
		updateTitle();
		currentPage.pageShown();
	}

	public WizardPageClass getCurrentPage() {
		return currentPage;
	}

	public WizardWindow getWizardWindow() {
		return wizardWindow;
	}

	public boolean isFirstPage() {
		return pages.indexOf(currentPage) <= 0;
	}

	public boolean canFinish() {
		return currentPage != null && currentPage.canFinish();
	}

	public void updateTitle() {
		if (wizardWindow != null && currentPage != null) {
			wizardWindow.setTitle(titles.get(pages.indexOf(currentPage)));
		}
	}

	public void updateButtons() {
		boolean hasPage = currentPage != null;
		backButton.setEnabled(hasPage && !isFirstPage());
		nextButton.setEnabled(hasPage && currentPage.canNext());
		finishButton.setEnabled(hasPage && canFinish());
	}

	/**
	 * Shows the first page in the window with the buttons below, placed relative to place when
	 * placed, and returns the result: JOptionPane.OK_OPTION or CANCEL_OPTION once a modal window
	 * closes, else CANCEL_OPTION at once.
	 */
	int execute(WizardWindow window, Component place, boolean placed) {
		Window shown = (Window) window;
		wizardWindow = window;
		beginWizard();
		showPage(0);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		shown.add(this, BorderLayout.CENTER);
		shown.add(buttons, BorderLayout.SOUTH);
		shown.pack();
		if (placed) {
			shown.setLocationRelativeTo(place);
		}
		shown.setVisible(true);
		return result;
	}

	/** Called as the wizard closes, before its pages clean up. */
	protected void endWizard(int closeResult) {
	}

	private void close(int closeResult) {
		result = closeResult;
		endWizard(closeResult);
		for (WizardPageClass page : pages) {
			page.cleanUpChild();
		}
		((Window) wizardWindow).dispose();
	}
}
