/*
 * Tests that image files become layers of one CellIdentifierModel, one layer per colour component
 * or gray band, each named after its file and component. Values are read from the current layer
 * with their fractions kept. An image whose size differs from the first one makes the panel throw
 * a MergeException.
 */
package se.telsatia.image.dataimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.map.common.wizard.MergeException;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

class ImageImportPanelTest {
	@TempDir
	Path dir;

	/**
	 * Writes a width-by-2 image that is zero everywhere except the first band of the last pixel in
	 * the bottom row, which gets the sample; the format is the text after the first dot of the
	 * name, so "b.tif" is written as "tif".
	 */
	private File image(String name, int width, int type, int sample) throws Exception {
		BufferedImage image = new BufferedImage(width, 2, type);
		image.getRaster().setSample(width - 1, 1, 0, sample);
		File file = dir.resolve(name).toFile();
		ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
		return file;
	}

	@Test
	void imagesBecomeLayersOfOneModel() throws Exception {
		File rgb = image("a.png", 3, BufferedImage.TYPE_INT_RGB, 0x20);
		File gray = image("b.tif", 3, BufferedImage.TYPE_BYTE_GRAY, 0x80);
		// The lambda supplies the files that the import panel opens.
		AbstractImportPanel panel = new ImageImportInfo().getImportPanel(() -> new File[] { rgb, gray });
		CellIdentifierModel model = panel.getCellIdentifierModel(null, false);
		assertEquals(2, model.getRowCount());
		assertEquals(3, model.getColumnCount());
		// The RGB image gives three layers and the gray image a fourth, so index 2 is the RGB
		// file's blue and index 3 the gray file's only band.
		assertEquals(4, model.getLayerCount());
		assertEquals("a - Blue", model.getLayerName(2));
		assertEquals("b - Grayscale", model.getLayerName(3));
		model.setCurrentLayer(0);
		// Rows are image y and columns image x: the sample set at x 2, y 1 in band 0 (red for
		// TYPE_INT_RGB) is read at row 1, column 2 of layer 0.
		assertEquals(0x20, model.getDoubleAt(1, 2));
		assertEquals(0, model.getDoubleAt(0, 0));
		model.setCurrentLayer(3);
		assertEquals(0x80, model.getDoubleAt(1, 2));
		// The range is 0 to 255, the range of 8-bit samples, not the 0 to 0x80 actually found in
		// the layer.
		assertArrayEquals(new int[] { 0, 255 }, model.getMinMax());
	}

	@Test
	void colourPaletteGivesItsComponentsAndGrayPaletteOneLayer() throws Exception {
		// Entry 51 of the default palette is red 51, green 102, blue 153.
		File colour = image("a.png", 3, BufferedImage.TYPE_BYTE_INDEXED, 51);
		// TYPE_BYTE_BINARY has a black and white palette, so sample 1 is white and comes out as
		// one grayscale layer with the value 255.
		File gray = image("b.png", 3, BufferedImage.TYPE_BYTE_BINARY, 1);
		CellIdentifierModel model = new ImageImportPanel(new File[] { colour, gray }).getCellIdentifierModel(null, false);
		assertEquals(4, model.getLayerCount());
		String[] layers = new String[4];
		for (int i = 0; i < layers.length; i++) {
			// The layer is chosen before reading because getValueAt reads only the current layer.
			model.setCurrentLayer(i);
			layers[i] = model.getLayerName(i) + " " + model.getValueAt(1, 2);
		}
		assertArrayEquals(new String[] { "a - Red 51", "a - Green 102", "a - Blue 153", "b - Grayscale 255" }, layers);
	}

	@Test
	void floatSamplesKeepTheirFractions() throws Exception {
		ColorModel gray = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
		BufferedImage image = new BufferedImage(gray, gray.createCompatibleWritableRaster(1, 1), false, null);
		image.getRaster().setSample(0, 0, 0, 0.25f);
		File file = dir.resolve("reflectance.tif").toFile();
		ImageIO.write(image, "tif", file);
		// A float TIFF sample of 0.25 comes back as 0.25, so float bands are not rounded to whole
		// numbers.
		assertEquals(0.25, new ImageImportPanel(new File[] { file }).getCellIdentifierModel(null, false).getDoubleAt(0, 0));
	}

	@Test
	void imagesOfOtherSizesAreRefused() throws Exception {
		File small = image("a.png", 3, BufferedImage.TYPE_INT_RGB, 0);
		File large = image("b.png", 4, BufferedImage.TYPE_INT_RGB, 0);
		// The second image is 4 pixels wide, and the message quotes the first image's 3 x 2 size.
		assertTrue(assertThrows(MergeException.class, () -> new ImageImportPanel(new File[] { small, large }))
				.getMessage().contains("does not match previous resolution (3 x 2 pixels)"));
	}
}
