/*
 * Stand-in for the TIFF reader of the old JAI Image I/O tools, which no registry serves: the same
 * reader, from jai-imageio-core, under the name the code registers.
 */
package com.sun.media.imageioimpl.plugins.tiff;

public class TIFFImageReaderSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi {
}
