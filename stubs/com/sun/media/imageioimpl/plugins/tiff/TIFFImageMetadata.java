/*
 * Stand-in for the JAI Image I/O TIFF page metadata: a thin subclass of jai-imageio-core's.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;

public class TIFFImageMetadata extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata {

	public TIFFImageMetadata(TIFFIFD rootIFD) {
		super(rootIFD);
	}
}
