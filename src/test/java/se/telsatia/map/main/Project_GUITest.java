/*
 * Drives a whole Project_GUI: an Excel and a 16-bit image import through their wizards into the
 * data tree, messages for files that are not a plot or not an image, and the memory monitor menu
 * item. Each test builds a fresh window on the event thread and disposes of it afterwards.
 */
package se.telsatia.map.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.image.dataimport.ImageImportInfo;
import se.telsatia.map.common.cleanup.MemoryMonitor;
import se.telsatia.map.common.cleanup.MemoryState;
import se.telsatia.map.dataimport.xls.XlsImportInfo;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.test.SwingDriver;

class Project_GUITest {
	@TempDir
	Path dir;
	private Project_GUI gui;

	@BeforeEach
	void open() throws Exception {
		MemoryMonitor.isdebug = false;
		SwingUtilities.invokeAndWait(() -> gui = new Project_GUI());
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(gui::dispose);
	}

	@Test
	void excelSheetImportsIntoTheDataTreeWithItsNames() throws Exception {
		File file = dir.resolve("metals.xls").toFile();
		try (Workbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Samples");
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("Sample");
			header.createCell(1).setCellValue("Fe");
			header.createCell(2).setCellValue("Cu");
			for (int i = 1; i <= 2; i++) {
				Row row = sheet.createRow(i);
				row.createCell(0).setCellValue("S" + i);
				row.createCell(1).setCellValue(i * 1.5);
				row.createCell(2).setCellValue(i * 10);
			}
			workbook.write(out);
		}
		// invokeLater lets the test thread go on to find and drive the wizard while the event
		// thread runs the import.
		SwingUtilities.invokeLater(() -> gui.importFiles(new XlsImportInfo(), new File[] { file }));
		JDialog wizard = SwingDriver.dialog("Import Excel");
		JTable sheets = SwingDriver.find(wizard, JTable.class);
		SwingUtilities.invokeAndWait(sheets::clearSelection);
		SwingDriver.click(wizard, "Next >");
		// With no sheet selected, Next gives exactly this one message.
		assertEquals(List.of("Select a sheet to import"), SwingDriver.messages(1));
		SwingUtilities.invokeAndWait(sheets::selectAll);
		SwingDriver.click(wizard, "Next >");
		SwingDriver.click(wizard, "Finish");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) gui.getTree().getModel().getRoot();
		// Waits up to 100 times 50 ms for the imported container to appear in the tree before
		// reading it.
		for (int wait = 0; wait < 100 && root.getChildCount() == 0; wait++) {
			Thread.sleep(50);
		}
		DataContainer data = (DataContainer) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject();
		assertEquals("metals", data.toString());
		AbstractDataMatrix matrix = (AbstractDataMatrix) data.getChildren().get(0);
		assertEquals("Samples", matrix.toString());
		// The header row and the first column become names, leaving 2 by 2 values; (1, 1) is S2's
		// Cu, which is 2 * 10 = 20.
		assertEquals(2, matrix.getRowCount());
		assertEquals(2, matrix.getColumnCount());
		assertEquals(20.0, matrix.getValue(1, 1));
		assertEquals("Cu", matrix.getName(false, 1));
		assertEquals("S2", matrix.getName(true, 1));
	}

	@Test
	void sixteenBitImageImportsAsOneMatrixOfPixelsByLayers() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				// Each sample is 1000 + 100x + 10y, above the 8-bit limit, so the checks also show
				// that 16-bit values are kept whole.
				image.getRaster().setSample(x, y, 0, 1000 + 100 * x + 10 * y);
			}
		}
		File file = dir.resolve("deep.png").toFile();
		ImageIO.write(image, "png", file);
		SwingUtilities.invokeLater(() -> gui.importFiles(new ImageImportInfo(), new File[] { file }));
		JDialog wizard = SwingDriver.dialog("Import Image");
		SwingDriver.click(wizard, "Next >");
		SwingDriver.click(wizard, "Finish");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) gui.getTree().getModel().getRoot();
		for (int wait = 0; wait < 100 && root.getChildCount() == 0; wait++) {
			Thread.sleep(50);
		}
		AbstractDataMatrix matrix = (AbstractDataMatrix) ((DataContainer) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject())
				.getChildren().get(0);
		// The 3 by 2 pixels become 6 rows of one column; the first row is (0, 0), 1000, and the
		// last is (2, 1), 1000 + 200 + 10 = 1210.
		assertEquals(6, matrix.getRowCount());
		assertEquals(1, matrix.getColumnCount());
		assertEquals(1000.0, matrix.getValue(0, 0));
		assertEquals(1210.0, matrix.getValue(5, 0));
	}

	@Test
	void fileThatIsNoPlotGivesAMessageSayingSo() throws Exception {
		File text = Files.writeString(dir.resolve("notes.eplot"), "some notes").toFile();
		SwingUtilities.invokeLater(() -> gui.openPlot(text));
		// The message names the file that could not be read.
		assertEquals("notes.eplot can't be read as a plot", SwingDriver.messages(1).get(0));
	}

	@Test
	void memoryMonitorListsDataMadeBeforeItOpensAndSeesRemovedDataFinished() throws Exception {
		DataContainer data = new DataContainer("data");
		data.add(new MVmatrix(2, 2));
		SwingUtilities.invokeAndWait(() -> gui.addData(null, data));
		for (int click = 0; click < 2; click++) {
			// The first item of the second menu is clicked twice; only one monitor window is
			// expected afterwards.
			SwingUtilities.invokeAndWait(() -> gui.getJMenuBar().getMenu(1).getItem(0).doClick());
		}
		List<MemoryMonitor> shown = Arrays.stream(Window.getWindows()).filter(w -> w instanceof MemoryMonitor && w.isShowing())
				.map(w -> (MemoryMonitor) w).toList();
		assertEquals(1, shown.size());
		// The matrix was registered when it was made, before the monitor opened, and its entry's
		// path is the class name.
		MemoryState state = shown.get(0).getMemoryVector().getLast();
		assertEquals(MVmatrix.class.getName(), state.getPath());
		SwingUtilities.invokeAndWait(() -> gui.removeNode(data.getChildren().get(0)));
		// System.gc only requests a collection, so the loop repeats it up to 100 times until the
		// removed matrix's entry turns FINALIZED.
		for (int wait = 0; wait < 100 && state.getState() != MemoryMonitor.FINALIZED; wait++) {
			System.gc();
			Thread.sleep(50);
		}
		assertEquals(MemoryMonitor.FINALIZED, state.getState());
		SwingUtilities.invokeAndWait(shown.get(0)::dispose);
	}

	@Test
	void fileThatIsNoImageGivesTheImportsMessage() throws Exception {
		File text = Files.writeString(dir.resolve("notes.png"), "not an image").toFile();
		SwingUtilities.invokeLater(() -> gui.importFiles(new ImageImportInfo(), new File[] { text }));
		// Only the start of the message is checked, since the import's own text comes first.
		assertTrue(SwingDriver.messages(1).get(0).startsWith("Image file format not supported by ImageIO"));
	}
}
