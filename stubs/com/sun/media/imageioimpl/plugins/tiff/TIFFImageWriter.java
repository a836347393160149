/*
 * Stand-in for the JAI Image I/O TIFF writer: a thin subclass of jai-imageio-core's.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.spi.ImageWriterSpi;

public class TIFFImageWriter extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter {

	public TIFFImageWriter(ImageWriterSpi spi) {
		super(spi);
	}
}
