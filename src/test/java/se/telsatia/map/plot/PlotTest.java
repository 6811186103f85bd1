package se.telsatia.map.plot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.pie.Pie2D;
import se.telsatia.map.plot.axisplot.plot2D.radar.FloatWindowRadar;
import se.telsatia.map.plot.axisplot.plot2D.radar.Radar2D;
import se.telsatia.map.plot.axisplot.plot2D.spectral.FloatWindowSpectralOld;
import se.telsatia.map.plot.axisplot.plot2D.spectral.Spectral2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.FloatWindowHistogram;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.Histogram2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.HistogramLayer;
import se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box.Box2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box.FloatWindowBox;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;
import se.telsatia.map.plot.axisplot.settings.Statistics.StatisticsAdvanceFrame;
import se.telsatia.map.test.SwingDriver;

/** Plots made from the data tree, as the main window's popup makes them. */
class PlotTest {
  private Project_GUI gui;
  private MVmatrix matrix;

  @BeforeEach
  void open() throws Exception {
    matrix = new MVmatrix(3, 2);
    double[][] values = { { 1, 10 }, { 2, 20 }, { 3, 70 } };
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 2; column++) {
        matrix.setValue(row, column, values[row][column]);
      }
    }
    matrix.setName("Samples");
    DataContainer data = new DataContainer("data");
    data.add(matrix);
    SwingUtilities.invokeAndWait(() -> {
      gui = new Project_GUI();
      gui.addData(null, data);
    });
  }

  @AfterEach
  void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window window : java.awt.Window.getWindows()) {
        window.dispose();
      }
    });
  }

  private AbstractPlotBaseWindow plot(String name, java.util.function.BiFunction<se.telsatia.map.main.Plot_GUI, PlotInit, AbstractPlotBaseWindow> factory)
      throws Exception {
    AbstractPlotBaseWindow[] plot = new AbstractPlotBaseWindow[1];
    SwingUtilities.invokeAndWait(() -> plot[0] = gui.createPlot(matrix, name, factory));
    return plot[0];
  }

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
    ComboBoxAxis value = (ComboBoxAxis) window.getLayer(0).getSettingsBoxMap().get((byte) 0);
    SwingUtilities.invokeAndWait(() -> value.setSelectedIndex(1));
    assertEquals("Pie chart of Samples", pie.toString());
    assertTrue(window.getInfoAtCords(null, 2, 0).contains("Size: 70%"));
    int centerX = window.getWidth() / 2;
    int centerY = window.getHeight() / 2 + window.getHeight() * 4 / 100;
    drag(window, centerX - 150, centerY - 10, centerX - 2, centerY + 150);
    assertEquals(1, window.getSelectionList().size());
    assertEquals(2, window.getSelectionList().get(0).getPrimaryIndex());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (RandomOutputStream out = new RandomOutputStream(bytes)) {
      pie.save(out);
    }
    AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertInstanceOf(Pie2D.class, read);
    assertEquals("Pie chart of Samples", read.toString());
    assertEquals(70.0, read.getFloatPlotWindow().getLayer(0).getRootList().get(2).getValue((byte) 0));
    assertEquals("Samples", read.getPlotInit().getDataTreeInterface().toString());

    SwingUtilities.invokeAndWait(() -> pie.getPlot_GUI().getJMenuBar().getMenu(1).getItem(0).doClick());
    java.awt.Image copied = (java.awt.Image) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
        .getData(java.awt.datatransfer.DataFlavor.imageFlavor);
    assertEquals(pie.getWidth(), copied.getWidth(null));
  }

  /** The screen point of a data point, from two points of the plot's linear mapping. */
  private static int[] screen(FloatWindowPlot2D window, double x, double y) {
    double[] a = window.translateToPlot(0, 0);
    double[] b = window.translateToPlot(100, 100);
    return new int[] { (int) Math.round((x - a[0]) * 100 / (b[0] - a[0])), (int) Math.round((y - a[1]) * 100 / (b[1] - a[1])) };
  }

  @Test
  void boxPlotShowsQuartilesAndPassesItsSelectionToThePie() throws Exception {
    AbstractPlotBaseWindow pie = plot("Pie chart", Pie2D::new);
    FloatWindowBox box = (FloatWindowBox) plot("Box plot", Box2D::new).getFloatPlotWindow();
    assertArrayEquals(new double[] { 10, 15, 20, 45, 70 }, box.getBox(1));
    int[] point = screen(box, 2, 20);
    drag(box, point[0] - 5, point[1] - 5, point[0] + 5, point[1] + 5);
    assertEquals(List.of(box.getLayer(0).getRootList().get(1)), box.getSelectionList());
    assertTrue(pie.getFloatPlotWindow().getLayer(0).getRootList().get(1).isSelected());
    assertEquals(1, pie.getFloatPlotWindow().getSelectionList().size());
  }

  @Test
  void freehandSelectionTakesTheObjectsInsideTheDrawnLoop() throws Exception {
    FloatWindowBox box = (FloatWindowBox) plot("Box plot", Box2D::new).getFloatPlotWindow();
    box.setFreehandSelection(true);
    int[] p = screen(box, 2, 20);
    int[][] loop = { { p[0] - 8, p[1] - 8 }, { p[0] + 8, p[1] - 8 }, { p[0] + 8, p[1] + 8 }, { p[0] - 8, p[1] + 8 } };
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(box.getWidth(), box.getHeight(),
        java.awt.image.BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> {
      box.mousePressed(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, loop[0][0], loop[0][1], 1, false, MouseEvent.BUTTON1));
      for (int[] point : loop) {
        box.mouseDragged(new MouseEvent(box, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, point[0], point[1], 1, false, MouseEvent.BUTTON1));
        box.paint(image.getGraphics());
      }
      box.mouseReleased(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, 0, 0, loop[3][0], loop[3][1], 1, false, MouseEvent.BUTTON1));
    });
    assertEquals(List.of(box.getLayer(0).getRootList().get(1)), box.getSelectionList());
  }

  @Test
  void histogramCountsObjectsPerBinAndKeepsItsBinsWhenSaved() throws Exception {
    AbstractPlotBaseWindow histogram = plot("Histogram", Histogram2D::new);
    FloatWindowHistogram window = (FloatWindowHistogram) histogram.getFloatPlotWindow();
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
    readWindow.setCreated(null, true);
    assertEquals(List.of(1, 2), readWindow.getHistogramClassList().get(0).stream().map(List::size).toList());
  }

  @Test
  void advancedStatisticsChoiceIsAppliedToTheHistogram() throws Exception {
    FloatWindowHistogram window = (FloatWindowHistogram) plot("Histogram", Histogram2D::new).getFloatPlotWindow();
    AbstractPlotSettingsBox statistics = window.getLayer(0).getSettingsBoxMap().get((byte) 4);
    SwingUtilities.invokeLater(() -> new StatisticsAdvanceFrame(statistics, window.getPlotInit()).open());
    JDialog dialog = SwingDriver.dialog("Advanced Statistics Settings");
    SwingDriver.click(dialog, "Median");
    SwingDriver.click(dialog, "OK");
    assertEquals(1, statistics.getSelectedType());
    assertTrue(((HistogramLayer) window.getLayer(0)).hasStatistics());
  }

  @Test
  void radarPointIsFoundOnItsSpokeAndSelectedByAClick() throws Exception {
    for (int row = 0; row < 3; row++) {
      matrix.setValue(row, 0, (row + 1) / 10.0);
    }
    FloatWindowRadar radar = (FloatWindowRadar) plot("Radar plot", Radar2D::new).getFloatPlotWindow();
    double angle = 0.5 * Math.PI + 2 * 2 * Math.PI / 3;
    int[] p = new int[2];
    radar.getPlotGround().translateToScreenInt(p, Math.cos(angle) * 0.3, Math.sin(angle) * 0.3, radar.getRange(0, 0),
        radar.getRange(0, 0));
    assertTrue(radar.getInfoAtCords(null, 2, 0).contains("Size: 50%"));
    drag(radar, p[0], p[1], p[0], p[1]);
    assertEquals(List.of(radar.getLayer(0).getRootList().get(2)), radar.getSelectionList());
  }

  @Test
  void spectraAreSelectedByPointAndKeepTheirRowModeWhenSaved() throws Exception {
    AbstractPlotBaseWindow spectra = plot("Spectra", Spectral2D::new);
    FloatWindowSpectralOld window = (FloatWindowSpectralOld) spectra.getFloatPlotWindow();
    int[] p = screen(window, 2, 20);
    drag(window, p[0] - 4, p[1] - 4, p[0] + 4, p[1] + 4);
    assertEquals(1, window.getSelectionList().size());
    assertEquals(1, window.getSelectionList().get(0).getSecondaryIndex());
    assertEquals(1, window.getSelectedObjectCount());
    assertTrue(window.getInfoAtCords(null, 1, 1).contains("Spectr:2"));

    window.setShowMultiSpectral(true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (RandomOutputStream out = new RandomOutputStream(bytes)) {
      spectra.save(out);
    }
    AbstractPlotBaseWindow read = AbstractPlotBaseWindow.read(new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertTrue(((FloatWindowSpectralOld) read.getFloatPlotWindow()).showMultiSpectral());
  }
}
