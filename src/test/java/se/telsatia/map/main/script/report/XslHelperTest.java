/*
 * Renders a small XHTML page with a heading, bold text, escaped entities, an image and a table
 * through XslHelper.writeXslFoFromHtml into a temporary folder. Then it checks that breeze.rtf and
 * breeze.pdf were written there with the page's text and a picture.
 */
package se.telsatia.map.main.script.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XslHelperTest {

	@Test
	void xhtmlBecomesPdfAndRtfWithItsTextAndImage(@TempDir Path dir) throws Exception {
		File output = new File(dir.toFile(), "output");
		// The page's img refers to plot.png, and the image is placed in the output subfolder of
		// the folder passed to the writer.
		output.mkdir();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(output, "plot.png"));
		XslHelper.writeXslFoFromHtml(new StringBuffer("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head>"
				+ "<body><h1>Report</h1><p>Mean value <b>42</b></p><p>R&amp;D, limit &lt; 5</p><img src=\"plot.png\"/>"
				+ "<table><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table></body></html>"), dir.toFile());

		String rtf = Files.readString(new File(dir.toFile(), "breeze.rtf").toPath());
		// The entities must appear decoded in the RTF. \pict is the RTF group that embeds a
		// picture.
		for (String text : new String[] { "Report", "Mean value", "42", "R&D, limit < 5", "b2", "\\pict" }) {
			assertTrue(rtf.contains(text), text + " in " + rtf);
		}
		byte[] pdf = Files.readAllBytes(new File(dir.toFile(), "breeze.pdf").toPath());
		// Every PDF starts with %PDF-, and an embedded picture appears as an image XObject.
		assertTrue(new String(pdf, 0, 5).equals("%PDF-") && new String(pdf).contains("/Subtype /Image"));
	}
}
