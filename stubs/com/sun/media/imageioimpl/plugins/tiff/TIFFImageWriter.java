/*
 * Stand-in for the JAI Image I/O TIFF writer: a thin subclass of jai-imageio-core's. As the code
 * writes a file's first page with write and the others with writeToSequence, write begins the
 * sequence that endWriteSequence closes.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageWriteParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;

public class TIFFImageWriter extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter {

	public TIFFImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
		prepareWriteSequence(streamMetadata);
		writeToSequence(image, param);
	}
}
