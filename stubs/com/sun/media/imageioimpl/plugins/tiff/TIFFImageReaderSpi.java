/*
 * Stand-in for the JAI Image I/O TIFF reader provider: a thin subclass of jai-imageio-core's.
 */
package com.sun.media.imageioimpl.plugins.tiff;

public class TIFFImageReaderSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi {
}
