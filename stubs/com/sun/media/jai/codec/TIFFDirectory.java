/*
 * Stand-in for JAI's codec TIFFDirectory: the "tiff_directory" property of a decoded TIFF page,
 * giving the offset of the next page's directory (0 after the last page).
 */
package com.sun.media.jai.codec;

public class TIFFDirectory {

	private long nextIFDOffset;

	public TIFFDirectory(long nextIFDOffset) {
		this.nextIFDOffset = nextIFDOffset;
	}

	public long getNextIFDOffset() {
		return nextIFDOffset;
	}
}
