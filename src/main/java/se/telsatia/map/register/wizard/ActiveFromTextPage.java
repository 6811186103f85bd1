/*
 * Lets the user supply signed license text and activates the license with whatever the text area
 * holds on Finish or Next. The text can come from pasting, from a chosen .txt file, or from the
 * wizard's current RegInfo when the page is shown. Each of these paths runs the text through
 * FormatText, which drops carriage returns and turns "<br>" markers into newlines; text typed by
 * hand is left unchanged. The page's change listener is attached to the text area's document, so
 * edits from any source reach it.
 */
package se.telsatia.map.register.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.SystemUtils;

import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.RegisterKeyManager;
import se.telsatia.map.register.wizard.swing.RegisterPage;

/**
 * ActiveFromTextPage.java.
 * <p>
 * Enter license text.
 */

public class ActiveFromTextPage extends RegisterPage {

	private final JTextArea textAreaLicense = new JTextArea();

	public ActiveFromTextPage(RegisterWizard wizard) {
		super(wizard, "Activate license from text");

		JButton buttonPaste = new JButton("Paste from clipboard");
		buttonPaste.setPreferredSize(new java.awt.Dimension(120, 30));
		buttonPaste.setActionCommand("Paste from clipboard");
		buttonPaste.setMargin(new Insets(2, 2, 2, 2));

		// The area is cleared and pasted into, and then the whole content is reformatted, so
		// pasted Windows line endings or "<br>" markers are normalised.
		buttonPaste.addActionListener(l -> {
			textAreaLicense.setText("");
			textAreaLicense.paste();
			textAreaLicense.setText(FormatText(textAreaLicense.getText()));
		});

		JButton buttonOpen = new JButton("Open .txt Telsatia License File");
		buttonOpen.setPreferredSize(new java.awt.Dimension(220, 30));
		buttonOpen.setMargin(new Insets(2, 2, 2, 2));

		// The area is cleared and refilled only when openshow returns true. Files.readString reads
		// the whole file as UTF-8, and an IOException is rethrown unchecked.
		buttonOpen.addActionListener(l -> {
			jopensaveDialog dialog = new jopensaveDialog("Telsatia License File", wizard);
			dialog.setFileFilter(new FileNameExtensionFilter("Text License File (*.txt)", "txt"));
			if (dialog.openshow()) {
				textAreaLicense.setText("");
				try {
					textAreaLicense.setText(FormatText(Files.readString(dialog.getSelectedFile().toPath())));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});

		textAreaLicense.setFont(new Font("Dialog", Font.PLAIN, 11));
		textAreaLicense.setText("");
		textAreaLicense.setLineWrap(false);
		textAreaLicense.setWrapStyleWord(false);
		textAreaLicense.getDocument().addDocumentListener(getChangeListener());
		textAreaLicense.setName("activeFromTextTextArea");

		int y = 0;
		this.add(createInformationText("Before you can continue, you must verify the license text that you received from Telsatia. Paste the license text into the field below or open the .txt file and press \"Finish\""),
				new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
		// y is not advanced after the paste button, so both buttons share a row. The open button's
		// left inset of 150 on Windows or 200 elsewhere places it to the right of the
		// 120-pixel-wide paste button.
		this.add(buttonPaste, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(buttonOpen, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, SystemUtils.IS_OS_WINDOWS ? 150 : 200, 3, 0), 0, 0));
		JScrollPane scrollPaneLicense = new JScrollPane(textAreaLicense);
		scrollPaneLicense.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// This is the only component with weighty 1.0, so the license text takes the remaining
		// height of the page.
		this.add(scrollPaneLicense, new GridBagConstraints(0, y, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 12, 12), 0, 0));
	}

	@Override
	public boolean canNext() {
		// Any character, including a lone newline, enables Next and Finish.
		return !textAreaLicense.getText().isEmpty();
	}

	@Override
	public boolean finishedPressed() {
		return getWizard().activateLicense(textAreaLicense.getText());
	}

	/**
	 * Removes every '\r' first and then replaces each "<br>" with '\n'. For example, "AB\r\n<br>C"
	 * becomes "AB\n<br>C" and then "AB\n\nC". The input must not be null.
	 */
	public String FormatText(String sNewLicenseTextOriginal) {
		StringBuilder sbNewLicenseText = new StringBuilder();

		for (int i = 0; i < sNewLicenseTextOriginal.length(); i++) {
			if (sNewLicenseTextOriginal.charAt(i) != '\r') {
				sbNewLicenseText.append(sNewLicenseTextOriginal.charAt(i));
			}
		}

		return sbNewLicenseText.toString().replace("<br>", "\n");
	}

	@Override
	public boolean nextPressed() {
		return finishedPressed();
	}

	@Override
	public void pageShown() {
		// The area is emptied on every showing. It is refilled only when the current RegInfo has
		// regtext and a non-empty signature, and in that case it shows regtextWithSignature rather
		// than regtext.
		RegInfo ri = ((RegisterWizard) this.getWizard()).getCurrentRegInfo();
		RegisterKeyManager license = new RegisterKeyManager();

		textAreaLicense.setText("");

		if (ri.regtext != null && ri.signature != null && !ri.signature.isEmpty() && license != null) {
			textAreaLicense.setText(FormatText(ri.regtextWithSignature));
			// Moves the caret back to the start of the text after it is filled.
			textAreaLicense.select(0, 0);
		}
	}
}
