/*
 * Builds .xls workbooks with POI and checks the Excel import panel. Its sheet table lists each
 * sheet with two counts, and only the selected sheets become layers of the model. Cells are read
 * as text or numbers, formulas are evaluated in their own workbook, and each layer keeps its own
 * size. A file that is not a workbook is refused.
 */
package se.telsatia.map.dataimport.xls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;
import se.telsatia.map.test.SwingDriver;

class XlsImportPanelTest {
	@TempDir
	Path dir;

	@Test
	void selectedSheetsBecomeLayersWithTheirCells() throws Exception {
		File file = dir.resolve("data.xls").toFile();
		try (Workbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet first = workbook.createSheet("First");
			Row header = first.createRow(0);
			header.createCell(0).setCellValue("Sample");
			header.createCell(1).setCellValue("Value");
			Row row = first.createRow(1);
			row.createCell(0).setCellValue("A");
			row.createCell(1).setCellValue(42.0);
			row.createCell(2).setCellFormula("B2*2");
			workbook.createSheet("Second").createRow(0).createCell(0).setCellValue(1.5);
			workbook.write(out);
		}
		AbstractImportPanel panel = new XlsImportInfo().getImportPanel(() -> new File[] { file });
		// The sheet table is found by position, as the fourth child of the panel's first
		// component, so a change to that layout breaks this lookup.
		JTable sheets = (JTable) ((javax.swing.JScrollPane) ((java.awt.Container) panel.getComponent(0)).getComponent(3))
				.getViewport().getView();
		assertEquals("First", sheets.getValueAt(0, 0));
		// Sheet First has two rows and up to three cells a row, hence "2" and "3".
		assertEquals("2", sheets.getValueAt(0, 1));
		assertEquals("3", sheets.getValueAt(0, 2));
		sheets.clearSelection();
		// With no sheet selected the panel gives no model at all.
		assertNull(panel.getCellIdentifierModel(null, false));
		sheets.setRowSelectionInterval(0, 1);

		CellIdentifierModel model = panel.getCellIdentifierModel(null, false);
		// The counts are those of the current layer, First.
		assertEquals(2, model.getRowCount());
		assertEquals(3, model.getColumnCount());
		assertEquals(2, model.getLayerCount());
		assertEquals("Second", model.getLayerName(1));
		// The stored 42.0 is shown as "42", while the formula B2*2 is evaluated and its result
		// shown as "84.0".
		assertEquals("42", model.getValueAt(1, 1));
		assertEquals("84.0", model.getValueAt(1, 2));
		assertEquals(84.0, model.getDoubleAt(1, 2));
		// A text cell reads as NaN, and the missing C1 reads below as an empty string.
		assertEquals(Double.NaN, model.getDoubleAt(1, 0));
		assertEquals("", model.getValueAt(0, 2));
		model.setCurrentLayer(1);
		// After the layer switch the counts follow sheet Second, 1 by 1, and row 1, which lies
		// outside it, reads as NaN instead of failing.
		assertEquals(1, model.getRowCount());
		assertEquals(1, model.getColumnCount());
		assertEquals(1.5, model.getDoubleAt(0, 0));
		assertEquals(Double.NaN, model.getDoubleAt(1, 0));
	}

	@Test
	void formulasAreEvaluatedInTheirOwnWorkbook() throws Exception {
		File[] files = { dir.resolve("a.xls").toFile(), dir.resolve("b.xls").toFile() };
		for (int i = 0; i < files.length; i++) {
			try (Workbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(files[i])) {
				Row row = workbook.createSheet("Data").createRow(0);
				// File i gets A1 = i + 1 and B1 = A1*10, so a.xls holds 1 and 10 and b.xls holds 2
				// and 20.
				row.createCell(0).setCellValue(i + 1);
				row.createCell(1).setCellFormula("A1*10");
				workbook.write(out);
			}
		}
		AbstractImportPanel panel = new XlsImportInfo().getImportPanel(() -> files);
		// Selecting all rows picks one sheet from each file.
		SwingDriver.find(panel, JTable.class).selectAll();
		CellIdentifierModel model = panel.getCellIdentifierModel(null, false);
		model.setCurrentLayer(1);
		// Layer 1 is b.xls, and 20 shows that its formula used b's own A1 (2) and not a's (1).
		assertEquals(20.0, model.getDoubleAt(0, 1));
	}

	@Test
	void fileThatIsNoWorkbookIsRefused() throws Exception {
		File file = Files.writeString(dir.resolve("text.xls"), "not a workbook").toFile();
		// Any exception counts, because the failure can come from the workbook reader itself.
		assertThrows(Exception.class, () -> new XlsImportInfo().getImportPanel(() -> new File[] { file }));
	}
}
