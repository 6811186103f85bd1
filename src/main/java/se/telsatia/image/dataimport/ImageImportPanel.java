/*
 * Loads one or more image files through ImageIO, keeping each page as an entry in four parallel
 * lists: the image, its raster, its band count and its layer name. The constructor fills these
 * lists in the same order, and every page of every file must share the width and height of the
 * first page. getTableModel exposes the pages as one multi-layer table, with each band of each
 * page as a layer, rows as y and columns as x. The model turns a global layer number into a page
 * and band by writing the panel fields arrayIndex, layerIndex and layerBands, which its readers
 * use immediately afterwards. normalimage records whether every scanned sample lies in 0..255.
 */
package se.telsatia.image.dataimport;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.common.swing.filechooser.FileTools;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.common.wizard.MergeException;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.FastDecimal;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

public class ImageImportPanel extends AbstractImportPanel {

    private static final byte RED = 0;
    private static final byte GREEN = 1;
    private static final byte BLUE = 2;
    private static final byte ALPHA = 3;

    /**
     * Times a full read of every cell of the model built from the given file, or from test2.jpg
     * when no argument is given, and prints the elapsed milliseconds.
     */
    public static void main(String args[]) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "test2.jpg");
        ImageImportPanel panel = new ImageImportPanel(new File[]{file});
        CellIdentifierModel model = panel.getTableModel(null, false);
        long time = System.currentTimeMillis();
        for (int i = 0; i < model.getColumnCount(); i++) {
            for (int j = 0; j < model.getRowCount(); j++) {
                model.getDoubleAt(j, i);
            }
        }
        System.out.println("Time: " + (System.currentTimeMillis() - time));
    }
    private final List<BufferedImage> imageList = new ArrayList<>();
    private final List<WritableRaster> rasterList = new ArrayList<>();
    private final List<Integer> bandList = new ArrayList<>();
    private final List<LayerName> nameList = new ArrayList<>();
    /**
     * -1 means no page has been loaded yet. The first page fixes the size for all later pages.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Scratch results of setIndexFromCurrentLayer, shared by every model this panel returns.
     */
    private int arrayIndex, layerIndex, layerBands;
    private boolean normalimage = true;

    public ImageImportPanel(File[] files) throws Exception {
        super(files);
        for (File file : files) {
            List<BufferedImage> images = loadImage(file);
            if (images.isEmpty()) {
                throw new Exception("Cannot load image: " + file.getAbsolutePath());
            }
            //A jpg file with a second grayscale image: drop the second image.
            if (FileTools.hasExtension(file, "jpg", "jpeg") && images.size() == 2) {
                BufferedImage lastImage = images.getLast();
                if (lastImage.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                    images.remove(1);
                }
            }

            for (int i = 0; i < images.size(); i++) {
                BufferedImage image = images.get(i);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                if (this.width == -1 || this.height == -1) {
                    this.width = imageWidth;
                    this.height = imageHeight;
                }
                // A mismatch aborts the whole constructor, even when it comes from a different
                // file than the first page.
                if (this.width != imageWidth || this.height != imageHeight) {
                    String message = file.getName() + " contains multiple images which have different resolution and cannot be imported: image "
                            + i + " (" + imageWidth + " x " + imageHeight + " pixels) does not match previous resolution (" + this.width + " x "
                            + this.height + " pixels).";
                    throw new MergeException(message);
                }
                imageList.add(image);
                WritableRaster raster = image.getRaster();
                rasterList.add(raster);
                bandList.add(countBands(image));
                // Once a page fails the range scan, later pages are not scanned.
                if (normalimage) {
                    normalimage = checkNormalImage(image, imageWidth, imageHeight, raster);
                }
                // The page number is kept only for files with several pages, counted after any
                // JPEG page has been dropped. The file name is used only when more than one file
                // is imported.
                nameList.add(new LayerName(jopensaveDialog.getFileName(file), images.size() > 1 ? i : -1, files.length > 1));
            }
        }
    }

    /**
     * A palette image has one band per colour component, unless its palette is opaque gray.
     */
    private int countBands(BufferedImage image) {
        if (image.getColorModel() instanceof IndexColorModel) {
            IndexColorModel palette = (IndexColorModel) image.getColorModel();
            // One entry with alpha or unequal red, green and blue is enough to use the palette's
            // component count, 3 or 4. An opaque all-gray palette falls through to the raster band
            // count, usually 1, giving a single grayscale layer.
            for (int i = 0; i < palette.getMapSize(); i++) {
                if (palette.hasAlpha() || palette.getRed(i) != palette.getGreen(i) || palette.getRed(i) != palette.getBlue(i)) {
                    return palette.getNumComponents();
                }
            }
        }
        return image.getRaster().getNumBands();
    }

    private boolean checkNormalImage(BufferedImage image, int width, int height, WritableRaster raster) {
        // getPixel fills only numBands entries, so the extra alpha slot stays 0 and always passes
        // the range test.
        double[] pixel = new double[raster.getNumBands() + (image.getColorModel().hasAlpha() ? 1 : 0)];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                raster.getPixel(x, y, pixel);
                for (double d : pixel) {
                    // Stops at the first sample outside 0..255, for example a 16-bit value of 300
                    // or a negative float. For palette images the values scanned are palette
                    // indices.
                    if (d < 0 || d > 255) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public CellIdentifierModel getTableModel(ProgressManager progressmanager, boolean multimode) {
        // Only reached with an empty file array, since a failed load throws in the constructor.
        if (rasterList.isEmpty()) {
            return null;
        }
        return new CellIdentifierModel(height, width) {

            // Starts at 0, so cells read before setCurrentLayer come from the first band of the
            // first page.
            private int currentLayer;

            @Override
            public FastDecimal getDoubleAt_Transpose(int row, int col, FastDecimal fastDecimal) {
                return fastDecimal.setValue(getLayerColor(row, col));
            }

            @Override
            public int getLayerCount() {
                // Sums the bands of all pages, so an RGB page plus a gray page gives 3 + 1 = 4
                // layers.
                int count = 0;
                for (int bands : bandList) {
                    count += bands;
                }
                return count;
            }

            @Override
            public String getLayerName(int index) {
                setIndexFromCurrentLayer(index);
                // The global index is passed along only for the "Layer n" fallback name.
                return nameList.get(arrayIndex).getName(layerBands, layerIndex, index);
            }

            @Override
            public int[] getMinMax() {
                if (normalimage) {
                    // A fixed 0..255 range is reported only when every scanned page passed the
                    // range check. Otherwise null is returned and no range is given.
                    return new int[]{0, 255};
                } else {
                    return null;
                }
            }

            @Override
            public Object getValueAt_Transpose(int row, int columnIndex) {
                // Whole values lose their trailing ".0", so 128.0 shows as "128", while 0.5 is
                // unchanged.
                return String.valueOf(getLayerColor(row, columnIndex)).replaceFirst("\\.0$", "");
            }

            @Override
            public boolean isMultiLayer() {
                return true;
            }

            @Override
            public void setCurrentLayer(int currentLayer) {
                this.currentLayer = currentLayer;
            }

            private double getLayerColor(int row, int col) {
                double value;
                // The layer is resolved again on every cell, because the shared index fields may
                // have been changed by getLayerName or by another model.
                setIndexFromCurrentLayer(currentLayer);
                ColorModel colorModel = imageList.get(arrayIndex).getColorModel();
                if (colorModel instanceof IndexColorModel) {
                    // Palette images keep the palette index in band 0, and the band picks a colour
                    // component from it. For a one-band gray palette, layer 0 reads red, which
                    // equals the gray level. Bands past alpha read as 0.
                    int paletteIndex = rasterList.get(arrayIndex).getSample(col, row, 0);
                    switch (layerIndex) {
                        case RED:
                            value = colorModel.getRed(paletteIndex);
                            break;
                        case GREEN:
                            value = colorModel.getGreen(paletteIndex);
                            break;
                        case BLUE:
                            value = colorModel.getBlue(paletteIndex);
                            break;
                        case ALPHA:
                            value = colorModel.getAlpha(paletteIndex);
                            break;
                        default:
                            value = 0;
                    }
                } else {
                    // Without a palette, the band number is used directly as the raster band.
                    value = rasterList.get(arrayIndex).getSampleDouble(col, row, layerIndex);
                }
                return value;
            }

            private void setIndexFromCurrentLayer(int currentLayer) {
                //First translate the total layer (index) to the layer in the multiple image file
                //Eg with 2 bands per image, index 3 is the second band of the second image
                int layerEnd = 0;
                // Walks the images and accumulates their band counts until the layer falls inside
                // one. Example: with band counts 3 and 4, layer 5 gives layerEnd = 7, arrayIndex 1,
                // layerBands 4, layerIndex 4 - 7 + 5 = 2. A layer at or past the total leaves the
                // previous values unchanged.
                for (int j = 0; j < rasterList.size(); j++) {
                    layerEnd += bandList.get(j);
                    if (currentLayer < layerEnd) {
                        arrayIndex = j;
                        layerBands = bandList.get(j);
                        layerIndex = layerBands - layerEnd + currentLayer;
                        break;
                    }
                }
            }
        };
    }

    @Override
    public String getType() {
        return "Image";
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    public boolean isNormalimage() {
        return normalimage;
    }

    public List<BufferedImage> loadImage(File file) throws Exception {
        List<BufferedImage> list = new ArrayList<>();
        ImageReader reader = null;
        // The input stream is closed by try-with-resources, and the reader is disposed in finally
        // whether reading succeeds or fails.
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            if (iis != null && iis.length() == 0) {
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (readers == null || !readers.hasNext()) {
                throw new IOException("Image file format not supported by ImageIO: " + file.getAbsolutePath());
            }
            // Only the first reader ImageIO offers for the stream is tried.
            reader = readers.next();
            reader.setInput(iis, false);
            Exception ex = null;
            // Allowing search makes the reader return an actual page count, scanning the stream if
            // needed, instead of -1.
            int numImages = reader.getNumImages(true);
            for (int i = 0; i < numImages; i++) {
                try {
                    list.add(reader.read(i));
                } catch (Exception e) {
                    ex = e;
                    Logg.error("Error reading page {} from file {}", i + 1, file.getName(), e);
                }
            }
            // If at least one page decoded, the file loads without it. The last error is rethrown
            // only when no page was read. A zero page count returns an empty list, which the
            // constructor rejects.
            if (list.isEmpty() && ex != null) {
                throw ex;
            }
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
        return list;
    }

    /**
     * This class represents the name of a layer.
     */
    private static class LayerName {

        private final String fileName;
        private final int multiplePageIndex;
        private final boolean multipleImages;

        public LayerName(String fileName, int multiplePageIndex, boolean multipleImages) {
            this.fileName = fileName;
            this.multiplePageIndex = multiplePageIndex;
            this.multipleImages = multipleImages;
        }

        /**
         * With several files and page index 1, band 0 of a 3-band page gives "F - 2 - Red" for
         * file name F. A one-band page gives "F - 2". A single one-page gray file gives
         * "Grayscale". Bands past alpha get "Layer n" from the global layer number and no prefix,
         * for example global layer 6 gives "Layer 7".
         */
        public String getName(int numBands, int layerIndex, int layer) {
            String prefix = "";
            if (multipleImages) {
                prefix = fileName + " - ";
            }
            if (multiplePageIndex >= 0) {
                if (numBands == 1) {
                    return prefix + (multiplePageIndex + 1);
                }
                prefix += (multiplePageIndex + 1) + " - ";
            }
            if (numBands == 1) {
                return prefix + "Grayscale";
            }
            switch (layerIndex) {
                case RED:
                    return prefix + "Red";
                case GREEN:
                    return prefix + "Green";
                case BLUE:
                    return prefix + "Blue";
                case ALPHA:
                    return prefix + "Alpha";
                default:
                    return "Layer " + (layer + 1);
            }
        }
    }
}
