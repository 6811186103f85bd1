/*
 * Tests jopensaveDialog: filters built from readers and extensions, how names are matched and made
 * legal, the save path that fixes the typed name, and a preview accessory that follows the
 * selection next to a bookmarks tab.
 */
package se.telsatia.map.common.swing.filechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import se.telsatia.map.common.opensave.PreviewInterface;
import se.telsatia.map.dataimport.xls.XlsImportInfo;

class jopensaveDialogTest {

	@Test
	void filtersMatchExtensionsAndFindTheirReader() {
		jopensaveDialog dialog = new jopensaveDialog("Open", null);
		XlsImportInfo xls = new XlsImportInfo();
		dialog.addExtension(xls);
		// The byte given here is the type that isFileType is asked about for the .txt file below.
		dialog.addExtension("txt", "Text", (byte) 2);
		dialog.addAllSupported();
		dialog.addAllFiles();
		dialog.addFiltersIntoDialog();
		// After addFiltersIntoDialog, the all-supported filter is the selected one; it accepts
		// "data.XLSX" in upper case and refuses the unlisted .csv.
		ExtensionFilter supported = (ExtensionFilter) dialog.getFileFilter();
		assertEquals("All Supported Files", supported.getDescription());
		assertTrue(supported.accept(new File("data.XLSX")));
		assertFalse(supported.accept(new File("data.csv")));
		// Four filters: the xls reader, text, all supported and all files.
		assertEquals(4, dialog.getChoosableFileFilters().length);

		dialog.setSelectedFile(new File("data.xls"));
		assertSame(xls, dialog.getMatchingFilter().reader);
		assertTrue(dialog.isFileType(new File("notes.txt"), (byte) 2));
		// The ':' becomes '_' and ".xls" is added to the name.
		assertEquals(new File("dir", "a_b.xls"), dialog.getLegalFileWithExtension(new File("dir", "a:b")));

		// "tif*" matches "tiff" while the plain "tif" does not.
		assertTrue(jopensaveDialog.equalExtension("tiff", "tif*"));
		assertFalse(jopensaveDialog.equalExtension("tiff", "tif"));
	}

	@Test
	void saveHandsOnTheNameItChecked() {
		// The override types a name containing a colon and approves it without opening a real
		// dialog, so saveshow's own name check runs.
		jopensaveDialog dialog = new jopensaveDialog("Save", null) {
			@Override
			public int showSaveDialog(Component parent) {
				setFileName("run 12:30.csv");
				return APPROVE_OPTION;
			}
		};
		dialog.addExtension("csv", "Text");
		assertTrue(dialog.saveshow());
		assertEquals("run 12_30.csv", dialog.getSelectedFile().getName());
	}

	@Test
	void previewFollowsTheSelectionBesideTheBookmarks() {
		List<File> shown = new ArrayList<>();
		// Records every file the dialog passes to the preview.
		class Preview extends JPanel implements PreviewInterface {
			@Override
			public void configure(File file) {
				shown.add(file);
			}
		}
		jopensaveDialog dialog = new jopensaveDialog("Open", null);
		dialog.setPreview(new Preview(), true);
		// With bookmarks on, the accessory is a tabbed pane whose second tab holds the bookmarks
		// panel.
		JTabbedPane tabs = (JTabbedPane) dialog.getAccessory();
		assertEquals("Favorite folders", tabs.getTitleAt(1));
		assertInstanceOf(jopensaveDialog.CustomFileChooserBookmarksPanel.class, tabs.getComponentAt(1));
		File file = new File("image.png").getAbsoluteFile();
		dialog.setSelectedFile(file);
		// Selecting a file configures the preview exactly once, with that file.
		assertEquals(List.of(file), shown);
	}
}
