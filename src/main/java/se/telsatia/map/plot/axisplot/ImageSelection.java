/*
 * Wraps a BufferedImage for clipboard and drag-and-drop transfer, offered both as the plain Java
 * image flavor and as one flavor per MIME type of each image writer registered with ImageIO.
 * Non-image flavors are served by writing the image to a temporary file in that writer's format
 * and returning a stream over it.
 */
package se.telsatia.map.plot.axisplot;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;

import se.telsatia.map.common.error.Logg;

/**
 * This class is used to transfer selections between a plot 
 * and other programs
 */
public class ImageSelection implements Transferable {
	/**
	 * One flavor per writer MIME type, then imageFlavor as the last entry; getTransferData depends
	 * on that last position.
	 */
	private final DataFlavor[] flavors;
	private final BufferedImage image;

	/**
	 * Creates a image selection
	 * @param image - image to transfer
	 */
	public ImageSelection(BufferedImage image) {
		this.image = image;
		ArrayList<DataFlavor> flavorList = new ArrayList<DataFlavor>();
		
		Iterator<ImageWriterSpi> spiIt = IIORegistry.getDefaultInstance().getServiceProviders(ImageWriterSpi.class, false);
		while (spiIt.hasNext()) {
			ImageWriterSpi spi = spiIt.next();
			for (String mimeType : spi.getMIMETypes()) {
				try {
					// The presentable name carries the writer's first format name, which
					// getTransferData reads back as the ImageIO format name and the temp-file
					// suffix.
					flavorList.add(new DataFlavor(mimeType, spi.getFormatNames()[0]));
				} catch (Exception e) {
					// A MIME type that DataFlavor rejects is logged and skipped, so the remaining
					// flavors still register.
					Logg.error("Cannot add flavor", e.getMessage());
				}
			}
		}
		flavorList.add(DataFlavor.imageFlavor);
		
		flavors = flavorList.toArray(new DataFlavor[flavorList.size()]);
	}

	@Override
	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (DataFlavor.imageFlavor.equals(flavor)) {
			return image;
		} else {
			// Stops before the last entry, imageFlavor, which is handled above.
			for (int i = 0; i < flavors.length - 1; i++) {
				if (flavors[i].equals(flavor)) {
					try {
						String format = flavor.getHumanPresentableName();
						// Each request writes a new temp file, deleted when the JVM exits; a write
						// failure is reported as an unsupported flavor.
						File tmpFile = File.createTempFile("evince", format);
						tmpFile.deleteOnExit();
						ImageIO.write(image, format, tmpFile);
						return new BufferedInputStream(new FileInputStream(tmpFile));
					} catch (IOException e) {
						throw new UnsupportedFlavorException(flavor);
					}
				}
			}
		}
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : flavors) {
			if (f.equals(flavor)) {
				return true;
			}
		}
		return false;
	}
}
