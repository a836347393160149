/*
 * Stand-in for JAI's codec TIFFDecodeParam: which image file directory (IFD) of a TIFF the "tiff"
 * operation decodes. Palette pages are decoded as the TIFF reader gives them.
 */
package com.sun.media.jai.codec;

public class TIFFDecodeParam {

	private long ifdOffset;

	public void setDecodePaletteAsShorts(boolean decodePaletteAsShorts) {
	}

	public void setIFDOffset(long offset) {
		ifdOffset = offset;
	}

	/** 0 means the first directory of the file. */
	public long getIFDOffset() {
		return ifdOffset;
	}
}
