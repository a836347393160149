/*
 * Stand-in for JAI's codec TIFF ImageEncoder: writes the image, then every extra image of its
 * TIFFEncodeParam, as the pages of one TIFF, through Image I/O's TIFF writer.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {

	private OutputStream out;
	private TIFFEncodeParam param;

	ImageEncoder(OutputStream out, TIFFEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	public void encode(RenderedImage image) throws IOException {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		writer.writeToSequence(new IIOImage(image, null, null), null);
		Iterator extra = param.getExtraImages();
		while (extra != null && extra.hasNext()) {
			writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), null);
		}
		writer.endWriteSequence();
		writer.dispose();
		ios.close();
	}
}
