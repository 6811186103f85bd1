/*
 * Each test builds a 3×2 matrix named Samples inside a data container, adds it to a fresh
 * Project_GUI and creates plots of it through gui.createPlot. The plots are then driven with mouse
 * events made in code. The tests check shown values, selection by rectangle, click and free hand,
 * and that a selection in one plot of the matrix is passed to the others. They also check
 * save/read round trips through RandomOutputStream and RandomInputStream, and drawn pixels. Swing
 * work goes through invokeAndWait on the event thread, and every window is disposed after each
 * test.
 */
package se.telsatia.map.plot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.pie.Pie2D;
import se.telsatia.map.plot.axisplot.plot2D.radar.FloatWindowRadar;
import se.telsatia.map.plot.axisplot.plot2D.radar.Radar2D;
import se.telsatia.map.plot.axisplot.plot2D.radar.RadarLayer;
import se.telsatia.map.plot.axisplot.plot2D.spectral.FloatWindowSpectralOld;
import se.telsatia.map.plot.axisplot.plot2D.spectral.Spectral2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.FloatWindowHistogram;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.Histogram2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.HistogramLayer;
import se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box.Box2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box.FloatWindowBox;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;
import se.telsatia.map.plot.axisplot.settings.Statistics.StatisticsAdvanceFrame;
import se.telsatia.map.test.SwingDriver;

/** Plots made from the data tree, as the main window's popup makes them. */
class PlotTest {
	/**
	 * Created on the event thread in open() and shared by all plots of one test.
	 */
	private Project_GUI gui;
	private MVmatrix matrix;

	@BeforeEach
	void open() throws Exception {
		matrix = new MVmatrix(3, 2);
		// Column 0 holds 1, 2, 3 and column 1 holds 10, 20, 70. Column 1 sums to 100, so row 2 is
		// 70% of it, and in column 0 row 2 is 3 of 6, that is 50%.
		double[][] values = { { 1, 10 }, { 2, 20 }, { 3, 70 } };
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 2; column++) {
				matrix.setValue(row, column, values[row][column]);
			}
		}
		matrix.setName("Samples");
		DataContainer data = new DataContainer("data");
		data.add(matrix);
		// The GUI is built and the data added on the event thread, and the test waits for both.
		SwingUtilities.invokeAndWait(() -> {
			gui = new Project_GUI();
			gui.addData(null, data);
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Every window, including plots and dialogs, is disposed so that the next test starts
			// with none open.
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private AbstractPlotBaseWindow plot(String name, BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow> factory)
			throws Exception {
		// The one-element array carries the plot out of the lambda that runs on the event thread.
		AbstractPlotBaseWindow[] plot = new AbstractPlotBaseWindow[1];
		SwingUtilities.invokeAndWait(() -> plot[0] = gui.createPlot(matrix, name, factory));
		return plot[0];
	}

	/**
	 * A press, a single drag to the far corner and a release at the same corner, all on the event
	 * thread. The release carries no button mask, as a real release does.
	 */
	private static void drag(AbstractAxisPlot window, int x1, int y1, int x2, int y2) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.mousePressed(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
			window.mouseDragged(new MouseEvent(window, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
			window.mouseReleased(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void pieShowsOneSliceAValueAndIsSavedAndReadAgain() throws Exception {
		AbstractPlotBaseWindow pie = plot("Pie chart", Pie2D::new);
		AbstractAxisPlot window = pie.getFloatPlotWindow();
		// Settings box key 0 is the pie's value axis. Selecting index 1 switches it to column 1,
		// whose 70 of 100 gives row 2's 70% below.
		ComboBoxAxis value = (ComboBoxAxis) window.getLayer(0).getSettingsBoxMap().get((byte) 0);
		SwingUtilities.invokeAndWait(() -> value.setSelectedIndex(1));
		assertEquals("Pie chart of Samples", pie.toString());
		assertTrue(window.getInfoAtIndex(null, 2, 0).contains("Size: 70%"));
		int centerX = window.getWidth() / 2;
		// The point sits 4% of the height below the window's center. The test expects a rectangle
		// left of and below it to catch only row 2's slice.
		int centerY = window.getHeight() / 2 + window.getHeight() * 4 / 100;
		drag(window, centerX - 150, centerY - 10, centerX - 2, centerY + 150);
		assertEquals(1, window.getSelectionList().size());
		assertEquals(2, window.getSelectionList().get(0).getPrimaryIndex());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (RandomOutputStream out = new RandomOutputStream(bytes)) {
			// The plot is written to memory, and the static read rebuilds a window of the saved
			// kind, which must be a Pie2D.
			pie.save(out);
		}
		AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertInstanceOf(Pie2D.class, read);
		assertEquals("Pie chart of Samples", read.toString());
		// The slice value of row 2 survives the round trip as 70.0, as does the link to the
		// Samples data.
		assertEquals(70.0, read.getFloatPlotWindow().getLayer(0).getRootList().get(2).getValue((byte) 0));
		assertEquals("Samples", read.getPlotInit().getDataTreeInterface().toString());

		// The test expects the first item of the plot window's second menu to put the picture on
		// the system clipboard.
		SwingUtilities.invokeAndWait(() -> pie.getPlot_GUI().getJMenuBar().getMenu(1).getItem(0).doClick());
		// A separate JVM reads the clipboard, and its error output is merged so that a failure
		// message appears in place of the size. The printed size must equal the plot's own width x
		// height.
		Process reader = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ClipboardReader.class.getName()).redirectErrorStream(true).start();
		assertEquals(pie.getWidth() + "x" + pie.getHeight(), new String(reader.getInputStream().readAllBytes()).trim());
	}

	/** Another program that reads the clipboard as image/png and prints the picture's size. */
	public static class ClipboardReader {
		public static void main(String[] args) throws Exception {
			// A DataFlavor built from a bare MIME type has InputStream as its representation
			// class, hence the cast.
			InputStream png = (InputStream) Toolkit.getDefaultToolkit().getSystemClipboard().getData(new DataFlavor("image/png"));
			BufferedImage image = ImageIO.read(png);
			System.out.println(image.getWidth() + "x" + image.getHeight());
		}
	}

	/** The screen point of a data point, from two points of the plot's linear mapping. */
	private static int[] screen(FloatWindowPlot2D window, double x, double y) {
		// translateToPlot maps screen pixels to data. Sampling it at (0,0) and (100,100) gives one
		// data value per 100 pixels on each axis, and the data point is then mapped back by
		// inverting that line. For example, a[0] = 0.5 and b[0] = 3.5 put x = 2 at pixel 50.
		double[] a = window.translateToPlot(0, 0);
		double[] b = window.translateToPlot(100, 100);
		return new int[] { (int) Math.round((x - a[0]) * 100 / (b[0] - a[0])), (int) Math.round((y - a[1]) * 100 / (b[1] - a[1])) };
	}

	@Test
	void boxPlotShowsQuartilesAndPassesItsSelectionToThePie() throws Exception {
		AbstractPlotBaseWindow pie = plot("Pie chart", Pie2D::new);
		FloatWindowBox box = (FloatWindowBox) plot("Box plot", Box2D::new).getFloatPlotWindow();
		// For 10, 20, 70 the box is min 10, lower quartile 15 (between 10 and 20), median 20,
		// upper quartile 45 (between 20 and 70) and max 70.
		assertArrayEquals(new double[] { 10, 15, 20, 45, 70 }, box.getBox(1));
		int[] point = screen(box, 2, 20);
		// A 10-pixel square around row 1's point (2, 20). The pie must then show the same row
		// selected, and only that row.
		drag(box, point[0] - 5, point[1] - 5, point[0] + 5, point[1] + 5);
		assertEquals(List.of(box.getLayer(0).getRootList().get(1)), box.getSelectionList());
		assertTrue(pie.getFloatPlotWindow().getLayer(0).getRootList().get(1).isSelected());
		assertEquals(1, pie.getFloatPlotWindow().getSelectionList().size());
	}

	/**
	 * Draws with free hand a right triangle that holds the point inside but whose bounding box also
	 * holds the point outside, and returns what the window selected.
	 */
	private static List<ZoneLeaf> freehand(AbstractAxisPlot window, int[] inside, int[] outside) throws Exception {
		// sx and sy point from the inside point toward the outside one. Equal coordinates count as
		// +1.
		int sx = outside[0] < inside[0] ? -1 : 1;
		int sy = outside[1] < inside[1] ? -1 : 1;
		// The right angle sits 10 pixels behind the inside point, and the legs reach 10 pixels
		// past the outside point in x and in y. The hypotenuse then passes between the two points,
		// even when both share one coordinate, as in the box case.
		int[][] loop = { { inside[0] - 10 * sx, inside[1] - 10 * sy }, { outside[0] + 10 * sx, inside[1] - 10 * sy },
				{ inside[0] - 10 * sx, outside[1] + 10 * sy } };
		BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			// Free-hand mode must be on before the press, so the drags trace a loop instead of a
			// rectangle.
			window.setFreehandSelection(true);
			window.mousePressed(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, loop[0][0], loop[0][1], 1, false, MouseEvent.BUTTON1));
			for (int[] point : loop) {
				window.mouseDragged(new MouseEvent(window, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, point[0], point[1], 1, false, MouseEvent.BUTTON1));
				window.paint(image.getGraphics());
			}
			window.mouseReleased(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, 0, 0, loop[2][0], loop[2][1], 1, false, MouseEvent.BUTTON1));
		});
		return window.getSelectionList();
	}

	/**
	 * Fills point with the screen position at which the window places the leaf of the given row in
	 * layer 0.
	 */
	private static int[] drawn(AbstractAxisPlot window, int row) {
		int[] point = new int[2];
		window.translateToScreenInt(point, window.getLayer(0).getRootList().get(row));
		return point;
	}

	@Test
	void freehandSelectionFollowsTheDrawnShapeInEveryPlot() throws Exception {
		FloatWindowBox box = (FloatWindowBox) plot("Box plot", Box2D::new).getFloatPlotWindow();
		List<ZoneLeaf> rows = box.getLayer(0).getRootList();
		// In the box plot, row 1 at (2, 20) is inside the triangle and row 0 at (2, 10) is outside
		// it but within its bounding box.
		assertEquals(List.of(rows.get(1)), freehand(box, screen(box, 2, 20), screen(box, 2, 10)));
		AbstractAxisPlot pie = plot("Pie chart", Pie2D::new).getFloatPlotWindow();
		assertEquals(List.of(pie.getLayer(0).getRootList().get(0)), freehand(pie, drawn(pie, 0), drawn(pie, 1)));
		AbstractAxisPlot radar = plot("Radar plot", Radar2D::new).getFloatPlotWindow();
		assertEquals(List.of(radar.getLayer(0).getRootList().get(2)), freehand(radar, drawn(radar, 2), drawn(radar, 0)));
	}

	@Test
	void histogramCountsObjectsPerBinAndKeepsItsBinsWhenSaved() throws Exception {
		AbstractPlotBaseWindow histogram = plot("Histogram", Histogram2D::new);
		FloatWindowHistogram window = (FloatWindowHistogram) histogram.getFloatPlotWindow();
		// Two bins over column 0's range 1 to 3: the first bin holds 1, the second holds 2 and 3.
		// That gives counts 1 and 2, a count range of 0 to 2 and a mean of 2.
		SwingUtilities.invokeAndWait(() -> window.setBuckets(2));
		assertEquals(List.of(1, 2), window.getHistogramClassList().get(0).stream().map(List::size).toList());
		assertArrayEquals(new double[] { 0, 2 }, window.getMinmax(1, 0));
		assertTrue(window.getInformation().contains("<TD>Mean:</TD><TD>2</TD>"));
		assertEquals("2 Bins (1)", window.getLabel(0));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (RandomOutputStream out = new RandomOutputStream(bytes)) {
			histogram.save(out);
		}
		AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		FloatWindowHistogram readWindow = (FloatWindowHistogram) read.getFloatPlotWindow();
		// The read window is marked created before its bins are asked for. The two-bin split must
		// have survived the save.
		readWindow.setCreated(null, true);
		assertEquals(List.of(1, 2), readWindow.getHistogramClassList().get(0).stream().map(List::size).toList());
	}

	@Test
	void advancedStatisticsChoiceIsAppliedToTheHistogram() throws Exception {
		FloatWindowHistogram window = (FloatWindowHistogram) plot("Histogram", Histogram2D::new).getFloatPlotWindow();
		// Settings box key 4 is the histogram's statistics choice.
		AbstractPlotSettingsBox statistics = window.getLayer(0).getSettingsBoxMap().get((byte) 4);
		// invokeLater keeps the test thread free, so SwingDriver can find and click the dialog
		// while it is open.
		SwingUtilities.invokeLater(() -> new StatisticsAdvanceFrame(statistics, window.getPlotInit()).open());
		JDialog dialog = SwingDriver.dialog("Advanced Statistics Settings");
		SwingDriver.click(dialog, "Median");
		SwingDriver.click(dialog, "OK");
		// Choosing Median sets the statistics type to 1 and gives the histogram layer statistics.
		assertEquals(1, statistics.getSelectedType());
		assertTrue(((HistogramLayer) window.getLayer(0)).hasStatistics());
	}

	@Test
	void radarDrawsAnyValuesInsideItsGridAndSelectsByClickAndRectangle() throws Exception {
		FloatWindowRadar radar = (FloatWindowRadar) plot("Radar plot", Radar2D::new).getFloatPlotWindow();
		List<ZoneLeaf> rows = radar.getLayer(0).getRootList();
		// Spokes start at the top (π/2) and are 120° apart. Spoke 2 is at π/2 + 4π/3, and the
		// point lies at the full range of layer 0.
		double angle = 0.5 * Math.PI + 2 * 2 * Math.PI / 3;
		int[] p = new int[2];
		radar.getPlotGround().translateToScreenInt(p, Math.cos(angle), Math.sin(angle), radar.getRange(0, 0), radar.getRange(0, 0));
		BufferedImage image = new BufferedImage(radar.getWidth(), radar.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> radar.paint(image.getGraphics()));
		// The pixel at that point must be drawn, that is, not white.
		assertTrue(image.getRGB(p[0], p[1]) != Color.white.getRGB());
		// Row 2 is 3 of 6 in column 0, hence 50%.
		assertTrue(radar.getInfoAtIndex(null, 2, 0).contains("Size: 50%"));
		// A drag that starts and ends on the same pixel acts as a click on row 2.
		drag(radar, p[0], p[1], p[0], p[1]);
		assertEquals(List.of(rows.get(2)), radar.getSelectionList());
		int[] q = drawn(radar, 1);
		// A rectangle over both points plus a 5-pixel margin selects rows 1 and 2 in row order.
		drag(radar, Math.min(p[0], q[0]) - 5, Math.min(p[1], q[1]) - 5, Math.max(p[0], q[0]) + 5, Math.max(p[1], q[1]) + 5);
		assertEquals(List.of(rows.get(1), rows.get(2)), radar.getSelectionList());
	}

	@Test
	void radarOutlinesHitsAndSelectionStayOnTheDotsWhenAnObjectIsHidden() throws Exception {
		// Only the start of each outline segment is recorded, in drawing order.
		List<Point> lineEnds = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			PlotInit init = new PlotInit(matrix, "Two layers");
			// createLayer is overridden, so layers built through it record segment starts instead
			// of drawing lines. The instance initializer runs after the superclass constructor and
			// adds a second layer, index 1, through it.
			FloatWindowRadar radar = new FloatWindowRadar(null, init, 0, 0, 1, 1) {
				{
					plotAxisLayerPanel.addLayer(createLayer(init, 1));
				}

				@Override
				public RadarLayer createLayer(PlotInit layerInit, int index) {
					return new RadarLayer(this, layerInit, null, null, index) {
						@Override
						public void drawLineNoSet(Graphics2D g, int x1, int y1, int x2, int y2) {
							lineEnds.add(new Point(x1, y1));
						}
					};
				}
			};
			List<ZoneLeaf> rows = radar.getLayer(1).getRootList();
			// Row 0 is hidden in layer 1 only, and row 2 is put in the selection before the first
			// paint.
			rows.get(0).setVisible(false);
			radar.getSelectionList().add(rows.get(2));
			// The window is sized, laid out and marked created before it is painted off-screen.
			radar.setSize(400, 400);
			radar.doLayout();
			radar.setCreated(null, true);
			BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			radar.paint(image.getGraphics());

			Point last = onSpoke(radar, 1, 1);
			// With row 0 hidden, layer 1 is expected to draw two segments and layer 0 three. Layer
			// 1 starts at the point called last, which is where the hit test, a 6-pixel rectangle
			// and the selection mark must all find row 2.
			assertEquals(List.of(last, onSpoke(radar, 0, 2 / 3.0)), lineEnds.subList(0, 2), "outline of layer 1");
			assertEquals(List.of(onSpoke(radar, 1, 2 / 3.0), onSpoke(radar, 2, 1), onSpoke(radar, 0, 1 / 3.0)),
					lineEnds.subList(2, 5), "outline of layer 0");
			assertEquals(rows.get(2), radar.getLeaf(last.x, last.y, true), "hit");
			assertEquals(List.of(rows.get(2)), radar.collectRectangleFromScreen(last.x - 3, last.y - 3, 6, 6, false,
					AbstractRubberband.RubberType.Normal));
			// The selection mark is yellow, so it has more green than row 2's own colour at that
			// pixel.
			assertTrue(new Color(image.getRGB(last.x, last.y)).getGreen() > rows.get(2).getColor().getGreen(), "yellow mark");
		});
	}

	/** The screen point of a value on one of a radar plot's three spokes. */
	private static Point onSpoke(FloatWindowRadar radar, int spoke, double value) {
		// Same angle rule as above: spoke index times 120°, starting from the top.
		double angle = 0.5 * Math.PI + spoke * 2 * Math.PI / 3;
		int[] p = new int[2];
		// value scales the unit vector of the spoke, so 1 is the end of the range and 2/3 is two
		// thirds of the way out.
		radar.getPlotGround().translateToScreenInt(p, Math.cos(angle) * value, Math.sin(angle) * value, radar.getRange(0, 0), radar.getRange(0, 0));
		return new Point(p[0], p[1]);
	}

	@Test
	void selectionsArePassedBetweenSpectraHistogramAndTheOtherPlots() throws Exception {
		FloatWindowBox box = (FloatWindowBox) plot("Box plot", Box2D::new).getFloatPlotWindow();
		FloatWindowSpectralOld spectra = (FloatWindowSpectralOld) plot("Spectra", Spectral2D::new).getFloatPlotWindow();
		FloatWindowHistogram histogram = (FloatWindowHistogram) plot("Histogram", Histogram2D::new).getFloatPlotWindow();
		AbstractAxisPlot pie = plot("Pie chart", Pie2D::new).getFloatPlotWindow();
		int[] p = screen(box, 2, 20);
		// Selecting row 1 in the box plot must show row 1 as the only selection in the spectra.
		drag(box, p[0] - 5, p[1] - 5, p[0] + 5, p[1] + 5);
		assertEquals(List.of(spectra.getLayer(0).getRootList().get(1)), spectra.getSelectionList());

		// The spectra are hit at the point (2, 70), which the test expects to select row 2 in the
		// pie.
		p = screen(spectra, 2, 70);
		drag(spectra, p[0] - 4, p[1] - 4, p[0] + 4, p[1] + 4);
		assertEquals(List.of(pie.getLayer(0).getRootList().get(2)), pie.getSelectionList());

		// The test expects a click low in the bin right of 2 to select only the histogram's leaf
		// 1, and row 1 in the pie and spectra.
		p = screen(histogram, 2.1, 0.2);
		drag(histogram, p[0] - 3, p[1] - 3, p[0] + 3, p[1] + 3);
		assertEquals(List.of(histogram.getLayer(0).getRootList().get(1)), histogram.getSelectionList());
		assertEquals(List.of(pie.getLayer(0).getRootList().get(1)), pie.getSelectionList());
		assertEquals(List.of(spectra.getLayer(0).getRootList().get(1)), spectra.getSelectionList());

		// A click at (1.5, 0.8) must leave the spectra with nothing selected.
		p = screen(histogram, 1.5, 0.8);
		drag(histogram, p[0] - 3, p[1] - 3, p[0] + 3, p[1] + 3);
		assertEquals(List.of(), spectra.getSelectionList());
	}

	@Test
	void everySavedPlotReopensAsTheSamePicture() throws Exception {
		// The cast on the first lambda fixes Map.of's value type. The map's iteration order is
		// unspecified, and each kind is checked on its own.
		for (Map.Entry<String, BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow>> kind : Map.of("Pie chart",
				(BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow>) Pie2D::new, "Box plot", Box2D::new, "Histogram",
				Histogram2D::new, "Radar plot", Radar2D::new, "Spectra", Spectral2D::new).entrySet()) {
			AbstractPlotBaseWindow plot = plot(kind.getKey(), kind.getValue());
			for (AbstractPlotSettingsBox box : plot.getFloatPlotWindow().getLayer(0).getSettingsBoxMap().values()) {
				// The last item of every settings box is chosen, so that choices other than the
				// defaults must survive the save.
				SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(box.getItemCount() - 1));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (RandomOutputStream out = new RandomOutputStream(bytes)) {
				plot.save(out);
			}
			AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			// The read plot is shown in the GUI so that it has a window to render, like the
			// original.
			SwingUtilities.invokeAndWait(() -> gui.showPlot(read));
			BufferedImage[] images = new BufferedImage[2];
			SwingUtilities.invokeAndWait(() -> {
				images[0] = plot.getPlot_GUI().createImage();
				images[1] = read.getPlot_GUI().createImage();
			});
			// Whole pixel arrays are compared, so any difference in size or colour fails, with the
			// plot kind as the message.
			assertArrayEquals(images[0].getRGB(0, 0, images[0].getWidth(), images[0].getHeight(), null, 0, images[0].getWidth()),
					images[1].getRGB(0, 0, images[1].getWidth(), images[1].getHeight(), null, 0, images[1].getWidth()), kind.getKey());
		}
	}

	@Test
	void spectraAreSelectedByPointAndKeepTheirRowModeWhenSaved() throws Exception {
		AbstractPlotBaseWindow spectra = plot("Spectra", Spectral2D::new);
		FloatWindowSpectralOld window = (FloatWindowSpectralOld) spectra.getFloatPlotWindow();
		int[] p = screen(window, 2, 20);
		// An 8-pixel square around row 1's point (2, 20) selects one spectrum, whose secondary
		// index is 1.
		drag(window, p[0] - 4, p[1] - 4, p[0] + 4, p[1] + 4);
		assertEquals(1, window.getSelectionList().size());
		assertEquals(1, window.getSelectionList().get(0).getSecondaryIndex());
		assertEquals(1, window.getSelectedObjectCount());
		assertTrue(window.getInfoAtIndex(null, 1, 1).contains("Spectr:2"));
		// The corner pixel (2, 2) holds no spectrum, so it shows no tooltip.
		assertNull(window.getToolTipText(new MouseEvent(window, MouseEvent.MOUSE_MOVED, 0, 0, 2, 2, 0, false)));

		// The multi-spectral display flag must be saved and read back with the plot.
		window.setShowMultiSpectral(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (RandomOutputStream out = new RandomOutputStream(bytes)) {
			spectra.save(out);
		}
		AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(((FloatWindowSpectralOld) read.getFloatPlotWindow()).showMultiSpectral());
	}
}
