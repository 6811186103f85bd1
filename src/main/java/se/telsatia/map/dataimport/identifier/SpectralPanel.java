/*
 * Shows a spectral plot of per-layer values under an image identifier panel and lets the user pick
 * layers by dragging across the plot horizontally. setTableModel labels the x axis with the layer
 * names from the image panel's model, and setData or setGeneratingSpectra supply the curves or an
 * empty list. A left drag draws a rubberband. On release the dragged x range becomes the boolean
 * mask selband, the plot repaints and the image panel is told whether a selection exists. In
 * editable mode a right click opens an Include/Exclude menu that calls back into the image panel.
 */
package se.telsatia.map.dataimport.identifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import se.telsatia.map.common.CMenuItem;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.spectral.DataWrapper;
import se.telsatia.map.plot.spectral.SpectralPlot;
import se.telsatia.map.simpletableeditor.CellIdentifier;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

public class SpectralPanel extends JPanel implements CellIdentifier
{
  private final ImportSpectralPlot spectralPlot = new ImportSpectralPlot();
  private final ImageIdentifierPanel imagePanel;
  private final boolean iseditable;
  /**
   * One flag per layer, with true marking a selected layer; null means nothing is selected. The
   * inner plot writes it and the outer panel exposes it through getSelectedLayer.
   */
  private boolean[] selband;
  /**
   * Returned by getNoSpectraDesc, so this is the text the plot shows when it has no spectra.
   */
  private String informationText = "Select pixels to show spectra";

  public SpectralPanel(ImageIdentifierPanel imagePanel, boolean iseditable)
  {
    this.imagePanel = imagePanel;
    this.iseditable = iseditable;
    // Without this registration Swing would never ask the plot's getToolTipText override for a
    // tooltip.
    ToolTipManager.sharedInstance().registerComponent(spectralPlot);

    try
    {
      // A failure here is only logged and reported, so the panel is still created, possibly
      // without its plot laid out.
      jbInit();
    }
    catch (Exception e)
    {
      ErrorHandler.logAndReportException(e);
    }
  }

  public void clearSelection()
  {
    selband = null;
    repaint();
  }

  public void contentPaint()
  {
    spectralPlot.contentPaint();
  }

  public boolean[] getSelectedLayer()
  {
    return selband;
  }

  public void setData(List<DataWrapper> data)
  {
    informationText = "Select pixels to show spectra";
    spectralPlot.setData(data);
  }

  public void setGeneratingSpectra()
  {
    informationText = "Generating spectral information";
    // An empty list makes the plot fall back to informationText, which now reads the generating
    // message.
    spectralPlot.setData(new ArrayList<DataWrapper>());
  }

  public void setTableModel(final ProgressManager progressManager)
  {
    spectralPlot.setTableModel(progressManager);
  }

  // Component initialization
  private void jbInit() throws Exception
  {
    this.setLayout(new GridBagLayout());
    add(spectralPlot, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
  }

  /**
   * Inner class, so it reads and writes the outer panel's selband, imagePanel and iseditable
   * directly.
   */
  class ImportSpectralPlot extends SpectralPlot
  {
    /**
     * Set on a left press and updated on each drag; mouseReleased builds a selection only when
     * both are non-null.
     */
    private Point startPoint;
    private Point endPoint;

    @Override
    public String getToolTipText(MouseEvent event)
    {
      CellIdentifierModel model = imagePanel.getModel();
      double layerCount = model.getLayerCount();
      double data[] = new double[2];
      // Only the x pixel is converted, and data[0] becomes a fractional layer position. For
      // example 3.7 is cast to 3 and shows the name of layer 3.
      Screen2Real(data, event.getX(), 0);

      if (data[0] > 0 && data[0] < layerCount)
      {
        final StringBuilder buf = new StringBuilder();
        buf.append("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
        buf.append("<tr><td>").append("Channel:").append("</td>");
        buf.append("<td>").append(model.getLayerName((int) data[0])).append("</td></tr>");
        buf.append("</table></html>");

        return buf.toString();
      }
      else
      {
        return super.getToolTipText(event);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
      if (SwingUtilities.isLeftMouseButton(e))
      {
        selband = null;
        repaint();
        imagePanel.spectralSelectionChanged(false);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
      if (!SwingUtilities.isLeftMouseButton(e) || !hasData())
      {
        return;
      }

      // Draws straight onto the component outside paint. XOR mode means drawing the same rectangle
      // a second time erases it.
      Graphics2D g2d = (Graphics2D) getGraphics();
      g2d.setXORMode(getBackground());

      // Redraws the previous rubberband to erase it before the new one is drawn, so only one
      // rectangle stays visible.
      if (startPoint != null && endPoint != null)
      {
        drawSelection(g2d, startPoint, endPoint);
      }

      endPoint = e.getPoint();
      drawSelection(g2d, startPoint, endPoint);
      // getGraphics hands out a fresh context that must be released here.
      g2d.dispose();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
      if (SwingUtilities.isLeftMouseButton(e))
      {
        startPoint = e.getPoint();
        // Clearing endPoint means a press and release with no drag in between leaves the current
        // selection unchanged.
        endPoint = null;
      }

      // Which layers Include or Exclude affect is decided by the image panel's setLayerIncluded,
      // not here.
      if (iseditable && SwingUtilities.isRightMouseButton(e))
      {
        final JPopupMenu popup = new JPopupMenu();

        CMenuItem item = new CMenuItem("Include", false);
        item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            imagePanel.setLayerIncluded(true);
          }
        });
        popup.add(item);

        item = new CMenuItem("Exclude", false);
        item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            imagePanel.setLayerIncluded(false);
          }
        });
        popup.add(item);
        addToPopup(popup);

        popup.show((Component) e.getSource(), e.getX(), e.getY());
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (startPoint != null && endPoint != null)
      {
        double layerCount = imagePanel.getModel().getLayerCount();

        double start[] = new double[2];
        double end[] = new double[2];

        // Puts the smaller screen x into start, so dragging right to left gives the same range as
        // dragging left to right.
        if (startPoint.x < endPoint.x)
        {
          Screen2Real(start, startPoint.x, 0);
          Screen2Real(end, endPoint.x, 0);
        }
        else
        {
          Screen2Real(start, endPoint.x, 0);
          Screen2Real(end, startPoint.x, 0);
        }

        // The layer range is clamped to between 0 and the layer count.
        setBand(e, start[0], end[0], 0, layerCount);
        repaint();

        // Sends true whenever a mask exists after the release, including one kept by Ctrl.
        imagePanel.spectralSelectionChanged(selband != null);
      }

      // Cleared on every release so the next drag starts from a fresh press.
      startPoint = null;
      endPoint = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g)
    {
      super.paint(g);
      double start[] = new double[2];
      double end[] = new double[2];

      CellIdentifierModel model = imagePanel.getModel();
      if (model != null)
      {
        double layerCount = model.getLayerCount();

        // Layers of type 2 are shaded in their type colour
        Color rejectedColor = CellIdentifierModel.getColorByType(2, false);
        for (int i = 0; i < layerCount; i++)
        {
          if (model.getLayerType(i) == 2)
          {
            // Finds the end of a run of type-2 layers. With types [0,2,2,0] this gives i=1 and
            // j=3, one rectangle is drawn from layer 1 to layer 3, and i jumps to 2 so the loop
            // resumes at 3.
            int j = i + 1;
            while (j < layerCount && model.getLayerType(j) == 2)
            {
              j++;
            }
            Real2Screen(start, i, 0);
            Real2Screen(end, j, 0);

            g.setColor(rejectedColor);
            // sy and height come from SpectralPlot and mark the vertical extent of the plot area.
            g.fillRect((int) (start[0]), sy, (int) (end[0] - start[0]), height - 1);
            i = j - 1;
          }
        }
      }

      if (selband != null)
      {
        // The alpha of 100 keeps the spectra visible under the highlight.
        Color selectionColor = new Color(255, 255, 0, 100);

        for (int n = 0; n < selband.length; n++)
        {
          // Matches only the first index of a run of true values: index 0, or an index whose
          // predecessor is false.
          if (selband[n] && (n == 0 || selband[n] != selband[n - 1]))
          {
            int m = n + 1;
            // Stops at the first index after the run. For [F,T,T,F] the run is n=1 and m=3, so one
            // rectangle covers layers 1 and 2.
            while ((m < selband.length) && (selband[m] == selband[m - 1]))
            {
              m++;
            }

            Real2Screen(start, n, 0);
            Real2Screen(end, m, 0);

            g.setColor(selectionColor);
            g.fillRect((int) (start[0]), sy, (int) (end[0] - start[0]), height - 1);
          }
        }
      }

    }

    public void setTableModel(final ProgressManager progressManager)
    {
      CellIdentifierModel model = imagePanel.getModel();
      int layerCount = model.getLayerCount();

      String xValues[] = new String[layerCount];

      for (int i = 0; i < layerCount; i++)
      {
        xValues[i] = model.getLayerName(i);
      }
      // Gives each x position on the plot the name of its layer.
      setValues(xValues);
    }

    @Override
    protected String getNoSpectraDesc()
    {
      return informationText;
    }

    private void drawSelection(Graphics2D g2d, Point startPoint, Point endPoint)
    {
      if (startPoint == null || endPoint == null)
      {
        return;
      }

      g2d.setStroke(AbstractRubberband.rubberStroke);
      // The rectangle always starts at the smaller x, and its width is the absolute distance
      // between the two points.
      int width = Math.abs(endPoint.x - startPoint.x);
      if (startPoint.x < endPoint.x)
      {
        g2d.drawRect(startPoint.x, sy, width, height - 1);
      }
      else
      {
        g2d.drawRect(endPoint.x, sy, width, height - 1);
      }
    }

    /**
     * Turns a fractional layer range into mask entries, clamped to [min, max]. Holding Ctrl adds
     * to the existing mask instead of replacing it.
     */
    private void setBand(MouseEvent e, double start, double end, double min, double max)
    {
      // The range lies entirely outside the layers. Without Ctrl the selection is cleared; with
      // Ctrl it is kept.
      if (start > max || end < min)
      {
        if (!e.isControlDown())
        {
          selband = null;
        }
        return;
      }

      start = Math.max(start, min);
      end = Math.min(end, max);

      // A zero-width range after clamping is treated the same as a range outside the layers.
      if (start == end)
      {
        if (!e.isControlDown())
        {
          selband = null;
        }
        return;
      }

      if (selband == null || !e.isControlDown())
      {
        // The new mask has one entry per layer and every entry starts false.
        selband = new boolean[(int) max];
      }

      // The cast truncates start and the loop runs while i is below end. So 2.4 to 5.0 selects
      // layers 2 to 4, and 2.4 to 5.1 also selects layer 5.
      for (int i = (int) start; i < end; i++)
      {
        selband[i] = true;
      }
    }
  }
}
