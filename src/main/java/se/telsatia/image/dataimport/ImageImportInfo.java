/*
 * Offers image files to the import framework by listing every file suffix known to the ImageIO
 * reader registry, after adding a TIFF reader to that registry when the class loads. The class
 * builds the file filter text from those suffixes and creates an ImageImportPanel for the chosen
 * files. Whether the import counts as an image comes from that panel. Previews decode the file
 * with ImageIO and show its name, width and height as an HTML table.
 */
package se.telsatia.image.dataimport;

import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

import se.telsatia.map.common.HtmlBuilder;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class ImageImportInfo extends AbstractImportInfo {

    static {
        // Runs once at class load, before any instance can call getExt or ImageIO.read, so TIFF
        // suffixes are listed and TIFF files decode here and in ImageImportPanel.
        IIORegistry.getDefaultInstance().registerServiceProvider(new TIFFImageReaderSpi());
    }

    @Override
    public String getDescription() {
        String[] ext = getExt();
        StringBuilder sb = new StringBuilder();
        sb.append("Image files (");
        // Suffixes are comma-joined with no spaces, so readers offering jpg and png give "Image
        // files (*.jpg,*.png)".
        for (int i = 0; i < ext.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("*." + ext[i]);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String[] getExt() {
        // Ordering is off, so suffix order follows the registry. A suffix that several readers
        // declare is added once per reader.
        Iterator<ImageReaderSpi> it = IIORegistry
                .getDefaultInstance().getServiceProviders(ImageReaderSpi.class, false);
        List<String> list = new ArrayList<>();
        while (it.hasNext()) {
            ImageReaderSpi reader = it.next();
            String[] suffixes = reader.getFileSuffixes();
            for (String suffix : suffixes) {
                // Blank suffixes are dropped so the description never contains a bare "*.".
                if (suffix.trim().length() > 0) {
                    list.add(suffix);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public byte getMultipleMergeTypes() {
        return 4;
    }

    @Override
    public boolean supportDataSource() {
        return false;
    }

    @Override
    protected AbstractImportPanel createImportPanel(ImportInterface ii) throws Exception {
        return new ImageImportPanel(ii.getFiles());
    }

    @Override
    protected boolean isImage() {
        // Until an ImageImportPanel has been created, including when importPanel is null, the
        // import is treated as an image. After that, the panel's 0..255 sample scan decides.
        if (importPanel instanceof ImageImportPanel) {
            return ((ImageImportPanel) importPanel).isNormalimage();
        } else {
            return true;
        }

    }

    @Override
    public boolean isMultiLayer() {
        return true;
    }

    @Override
    public String getPreviewDescription(File file) {
        try {
            // ImageIO.read returns null when no registered reader accepts the file, and a read
            // error also ends in a null description.
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return null;
            }
            HtmlBuilder sb = new HtmlBuilder();
            sb.addBold(jopensaveDialog.getFileName(file));
            sb.addBreak();
            sb.startTable();
            sb.addDataRow("Width", String.valueOf(image.getWidth()));
            sb.addDataRow("Height", String.valueOf(image.getHeight()));
            sb.endTable();
            return sb.toString();
        } catch (IOException ex) {
        }
        return null;
    }

    @Override
    public File getPreviewFile(File file) {
        // Images need no conversion for preview, so the chosen file itself is returned.
        return file;
    }
}
