/*
 * Registers mxClassShape under the name "class", renders a 100 by 50 vertex with a red classcolor
 * on a white fill, and expects red at pixel (25, 25). It also checks that
 * FileUtils.changeExtension trims spaces and replaces only the last extension.
 */
package se.telsatia.map.graphcollection.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.view.mxGraph;

import se.telsatia.map.common.swing.filechooser.FileUtils;

class mxClassShapeTest {

	@Test
	void classCellShowsItsColourSwatch() {
		// The shape is registered on the canvas's static table before rendering; the style names
		// it with "shape=class".
		mxGraphics2DCanvas.putShape("class", new mxClassShape());
		mxGraph graph = new mxGraph();
		graph.getModel().beginUpdate();
		graph.insertVertex(graph.getDefaultParent(), null, "", 0, 0, 100, 50, "shape=class;classcolor=#FF0000;fillColor=#FFFFFF");
		graph.getModel().endUpdate();
		BufferedImage image = mxCellRenderer.createBufferedImage(graph, null, 1, Color.white, false, null);
		assertEquals(Color.red.getRGB(), image.getRGB(25, 25));
		assertEquals("a.b.csv", FileUtils.changeExtension(" a.b.txt ", "csv"));
	}
}
