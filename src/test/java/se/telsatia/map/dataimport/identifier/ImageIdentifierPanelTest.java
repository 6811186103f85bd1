/*
 * Drives an ImageIdentifierPanel in a shown frame over the model of one RGB image. The spectrum of
 * one pixel is plotted, and a mouse drag on the plot selects layers. Excluding the selection marks
 * those layers as rejected in the model, and the spectrum is exported as CSV through the plot's
 * popup and the file dialog. A second test checks that SpectralPlot sets its range only from
 * spectra that have values.
 */
package se.telsatia.map.dataimport.identifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.image.dataimport.ImageImportPanel;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.plot.spectral.DataWrapper;
import se.telsatia.map.plot.spectral.SpectralPlot;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;
import se.telsatia.map.test.SwingDriver;

class ImageIdentifierPanelTest {
	@TempDir
	Path dir;

	@Test
	void pixelSpectraShowLayersAreExcludedByDraggingAndSpectraAreExported() throws Exception {
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR);
		// setRGB packs red, green and blue as 0x0a, 0x14 and 0x1e, so the pixel at x 2, y 1 holds
		// 10, 20 and 30 in the three layers.
		image.setRGB(2, 1, 0x0a141e);
		File file = dir.resolve("rgb.png").toFile();
		ImageIO.write(image, "png", file);
		CellIdentifierModel model = new ImageImportPanel(new File[] { file }).getCellIdentifierModel(null, false);
		ImageIdentifierPanel[] panel = new ImageIdentifierPanel[1];
		JFrame[] frame = new JFrame[1];
		// Swing objects are built and used on the event thread; the one-element arrays carry them
		// out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ImageIdentifierPanel(model);
			frame[0] = new JFrame();
			frame[0].add(panel[0]);
			frame[0].setSize(500, 500);
			frame[0].setVisible(true);
			// Row 1, column 2 is the pixel coloured above.
			panel[0].showSpectrum(1, 2, false);
		});
		SpectralPlot plot = SwingDriver.find(panel[0].getSpectralPanel(), SpectralPlot.class);
		assertEquals(List.of(10f, 20f, 30f), List.of(plot.getPointWrapperList().get(0).getYvalueAt(0),
				plot.getPointWrapperList().get(0).getYvalueAt(1), plot.getPointWrapperList().get(0).getYvalueAt(2)).stream()
				.map(Double::floatValue).toList());

		// Paints the plot once into an offscreen image before Real2Screen is used to turn plot
		// values into mouse positions.
		SwingUtilities.invokeAndWait(() -> plot.paint(new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
		double[] from = new double[2];
		double[] to = new double[2];
		// Screen x of plot values 1.5 and 2.5; dragging between them leaves layers 1 and 2
		// selected, as checked below.
		plot.Real2Screen(from, 1.5, 0);
		plot.Real2Screen(to, 2.5, 0);
		SwingUtilities.invokeAndWait(() -> {
			plot.mousePressed(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) from[0], 50, 1, false, MouseEvent.BUTTON1));
			plot.mouseDragged(new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) to[0], 50, 1, false, MouseEvent.BUTTON1));
			plot.mouseReleased(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, 0, 0, (int) to[0], 50, 1, false, MouseEvent.BUTTON1));
		});
		assertArrayEquals(new boolean[] { false, true, true }, panel[0].getSpectralPanel().getSelectedLayer());
		// Excluding sets layer type 2 (rejected) on layers 1 and 2, leaves layer 0 as data, and
		// clears the selection to null.
		SwingUtilities.invokeAndWait(() -> panel[0].setLayerIncluded(false));
		assertEquals(List.of(0, 2, 2), List.of(model.getLayerType(0), model.getLayerType(1), model.getLayerType(2)));
		assertNull(panel[0].getSpectralPanel().getSelectedLayer());

		File exported = dir.resolve("spectra.csv").toFile();
		// A button-3 press flagged as popup trigger opens the plot's menu holding "Save spectral
		// data".
		SwingUtilities.invokeAndWait(() -> plot.mousePressed(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3)));
		SwingDriver.click(frame[0], "Save spectral data");
		jopensaveDialog chooser = SwingDriver.find(SwingDriver.dialog("Export data"), jopensaveDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The filter at index 1 is chosen, and the selected name ends in .csv.
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
			chooser.setSelectedFile(exported);
			chooser.approveSelection();
		});
		// The empty task lets events queued by the approval run before the file is read.
		SwingUtilities.invokeAndWait(() -> { });
		// The header has an empty first cell and then the layer names. The pixel at x 2, y 1 is
		// labelled "3, 2", one-based, and the label is quoted because it contains the CSV
		// separator.
		assertEquals(List.of(",Red,Green,Blue", "\"3, 2\",10.0,20.0,30.0"), Files.readAllLines(exported.toPath()));
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void spectrumWithoutValuesLeavesTheRangeAlone() {
		SpectralPlot plot = new SpectralPlot();
		// Only the filled spectrum sets the range: x runs 0 to 2 and y 10 to 30, each widened by
		// 5% of its span (0.1 and 1) to give -0.1, 2.1, 9 and 31.
		plot.setData(List.of(new DataWrapper(3, "unfilled"), new DataWrapper(new float[] { 10, 20, 30 }, "filled")));
		assertArrayEquals(new double[] { -0.1, 2.1, 9, 31 },
				new double[] { plot.getXmin(), plot.getXmax(), plot.getYmin(), plot.getYmax() }, 1e-9);
	}
}
