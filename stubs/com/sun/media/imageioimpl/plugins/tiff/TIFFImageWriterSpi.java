/*
 * Stand-in for the JAI Image I/O TIFF writer provider: a thin subclass of jai-imageio-core's.
 */
package com.sun.media.imageioimpl.plugins.tiff;

public class TIFFImageWriterSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi {
}
