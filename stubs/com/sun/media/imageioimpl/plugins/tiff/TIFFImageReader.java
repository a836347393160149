/*
 * Stand-in for the JAI Image I/O TIFF reader: a thin subclass of jai-imageio-core's reader whose
 * page metadata comes back as this package's TIFFImageMetadata.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.IIOException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;

public class TIFFImageReader extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader {

	public TIFFImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IIOException {
		com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata metadata =
			(com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata) super.getImageMetadata(imageIndex);
		return new TIFFImageMetadata(metadata.getRootIFD());
	}
}
