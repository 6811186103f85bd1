package se.telsatia.map.dataimport.identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import se.telsatia.map.plot.spectral.DataWrapper;
import se.telsatia.map.simpletableeditor.CellIdentifier;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

/**
 * Shows one layer of an image import as a grey picture; a click on a pixel shows its spectrum,
 * its values in all layers, below in a SpectralPanel (shift adds more pixels). Layers selected
 * there can be included or excluded from the import, and the picture shows the first of them.
 * The spectra's popup saves them to a file.
 */
public class ImageIdentifierPanel extends JPanel implements CellIdentifier {
	private static final Color[] COLORS = { Color.red, Color.blue, new Color(0, 150, 0), Color.magenta, Color.orange };
	private final CellIdentifierModel model;
	private final SpectralPanel spectralPanel;
	private final JComboBox<String> layerBox = new JComboBox<>();
	private final List<DataWrapper> spectra = new ArrayList<>();
	private final ImageView view = new ImageView();
	private int layer;

	public ImageIdentifierPanel(CellIdentifierModel model) {
		super(new BorderLayout());
		this.model = model;
		for (int i = 0; i < model.getLayerCount(); i++) {
			layerBox.addItem(model.getLayerName(i));
		}
		layerBox.addActionListener(e -> showLayer(layerBox.getSelectedIndex()));
		spectralPanel = new SpectralPanel(this, true);
		spectralPanel.setTableModel(null);
		spectralPanel.setData(spectra);
		add(layerBox, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view, spectralPanel);
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
	}

	public CellIdentifierModel getModel() {
		return model;
	}

	public SpectralPanel getSpectralPanel() {
		return spectralPanel;
	}

	/** Shows the spectrum of the pixel at row, column; added adds it to those shown. */
	public void showSpectrum(int row, int column, boolean added) {
		if (!added) {
			spectra.clear();
		}
		float[] values = new float[model.getLayerCount()];
		for (int i = 0; i < values.length; i++) {
			model.setCurrentLayer(i);
			values[i] = (float) model.getDoubleAt(row, column);
		}
		model.setCurrentLayer(layer);
		DataWrapper spectrum = new DataWrapper(values, (column + 1) + ", " + (row + 1));
		spectrum.setColor(COLORS[spectra.size() % COLORS.length]);
		spectra.add(spectrum);
		spectralPanel.setData(spectra);
	}

	/** Includes (type 0) or excludes (type 2) the layers selected in the spectra. */
	public void setLayerIncluded(boolean included) {
		boolean[] selected = spectralPanel.getSelectedLayer();
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					model.setLayerType(i, included ? 0 : 2);
				}
			}
		}
		spectralPanel.clearSelection();
		spectralPanel.contentPaint();
	}

	/** With layers selected in the spectra, the picture shows the first of them. */
	public void spectralSelectionChanged(boolean hasSelection) {
		boolean[] selected = spectralPanel.getSelectedLayer();
		for (int i = 0; hasSelection && selected != null && i < selected.length; i++) {
			if (selected[i]) {
				layerBox.setSelectedIndex(i);
				return;
			}
		}
	}

	private void showLayer(int index) {
		layer = Math.max(0, index);
		view.image = null;
		view.repaint();
	}

	/** The layer's values in grey, from its smallest (black) to its largest (white), scaled to fit. */
	private class ImageView extends JPanel {
		private BufferedImage image;

		ImageView() {
			setBackground(Color.darkGray);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					double scale = scale();
					int column = (int) (e.getX() / scale);
					int row = (int) (e.getY() / scale);
					if (row < model.getRowCount() && column < model.getColumnCount()) {
						showSpectrum(row, column, e.isShiftDown());
					}
				}
			});
		}

		private double scale() {
			return Math.min((double) getWidth() / model.getColumnCount(), (double) getHeight() / model.getRowCount());
		}

		private BufferedImage createImage() {
			model.setCurrentLayer(layer);
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int row = 0; row < model.getRowCount(); row++) {
				for (int column = 0; column < model.getColumnCount(); column++) {
					double v = model.getDoubleAt(row, column);
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
			BufferedImage grey = new BufferedImage(model.getColumnCount(), model.getRowCount(), BufferedImage.TYPE_BYTE_GRAY);
			for (int row = 0; row < model.getRowCount(); row++) {
				for (int column = 0; column < model.getColumnCount(); column++) {
					double v = model.getDoubleAt(row, column);
					grey.getRaster().setSample(column, row, 0, max > min ? (int) ((v - min) / (max - min) * 255) : 128);
				}
			}
			return grey;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image == null) {
				image = createImage();
			}
			double scale = scale();
			g.drawImage(image, 0, 0, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
		}
	}
}
