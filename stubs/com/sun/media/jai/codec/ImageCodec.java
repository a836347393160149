/*
 * Stand-in for JAI's codec ImageCodec: hands out the TIFF encoder, the only one the code asks for.
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {

	public static ImageEncoder createImageEncoder(String name, OutputStream out, TIFFEncodeParam param) {
		if (!name.equalsIgnoreCase("TIFF")) {
			throw new IllegalArgumentException("No encoder for " + name);
		}
		return new ImageEncoder(out, param);
	}
}
