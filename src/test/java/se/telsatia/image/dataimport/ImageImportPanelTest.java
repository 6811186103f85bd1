package se.telsatia.image.dataimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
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
		AbstractImportPanel panel = new ImageImportInfo().getImportPanel(() -> new File[] { rgb, gray });
		CellIdentifierModel model = panel.getCellIdentifierModel(null, false);
		assertEquals(2, model.getRowCount());
		assertEquals(3, model.getColumnCount());
		assertEquals(4, model.getLayerCount());
		assertEquals("a - Blue", model.getLayerName(2));
		assertEquals("b - Grayscale", model.getLayerName(3));
		model.setCurrentLayer(0);
		assertEquals(0x20, model.getDoubleAt(1, 2));
		assertEquals(0, model.getDoubleAt(0, 0));
		model.setCurrentLayer(3);
		assertEquals(0x80, model.getDoubleAt(1, 2));
		assertArrayEquals(new int[] { 0, 255 }, model.getMinMax());
	}

	@Test
	void imagesOfOtherSizesAreRefused() throws Exception {
		File small = image("a.png", 3, BufferedImage.TYPE_INT_RGB, 0);
		File large = image("b.png", 4, BufferedImage.TYPE_INT_RGB, 0);
		assertTrue(assertThrows(MergeException.class, () -> new ImageImportPanel(new File[] { small, large }))
				.getMessage().contains("does not match previous resolution (3 x 2 pixels)"));
	}
}
