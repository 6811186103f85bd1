/*
 * Fills the preview for a selected file from the first import info whose extension matches it:
 * that info's description text and, when its preview file reads as an image, that image scaled to
 * fit the preview square. Both labels are cleared on each call, so a folder or an unmatched file
 * shows nothing.
 */
package se.telsatia.map.common.opensave;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.telsatia.map.common.swing.filechooser.FileTools;
import se.telsatia.map.dataimport.AbstractImportInfo;

/**
 * The open dialog's preview of a file to import: the description and picture that the import of
 * its kind gives for it.
 */
public class ImportPreviewPanel extends JPanel implements PreviewInterface {
	private static final int SIZE = 160;
	private final AbstractImportInfo[] infos;
	private final JLabel picture = new JLabel("", SwingConstants.CENTER);
	private final JLabel description = new JLabel("", SwingConstants.CENTER);

	public ImportPreviewPanel(AbstractImportInfo... infos) {
		super(new BorderLayout());
		this.infos = infos;
		setPreferredSize(new Dimension(SIZE + 20, SIZE + 80));
		add(picture, BorderLayout.CENTER);
		add(description, BorderLayout.SOUTH);
	}

	@Override
	public void configure(File file) {
		picture.setIcon(null);
		description.setText("");
		if (file == null || !file.isFile()) {
			return;
		}
		for (AbstractImportInfo info : infos) {
			if (FileTools.hasExtension(file, info.getExt())) {
				description.setText(info.getPreviewDescription(file));
				File previewFile = info.getPreviewFile(file);
				try {
					BufferedImage image = previewFile == null ? null : ImageIO.read(previewFile);
					if (image != null) {
						// This scale only shrinks: a 320 by 160 image gives 160/320 = 0.5 and
						// shows at 160 by 80, while a smaller image keeps scale 1.
						double scale = Math.min(1.0, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
						// Each side is kept at least 1 pixel, since a very thin image would
						// otherwise scale to 0.
						picture.setIcon(new ImageIcon(image.getScaledInstance((int) Math.max(1, image.getWidth() * scale),
								(int) Math.max(1, image.getHeight() * scale), Image.SCALE_FAST)));
					}
				} catch (Exception e) {
					// A preview that fails to load replaces the description with this note.
					description.setText("No preview");
				}
				return;
			}
		}
	}
}
