/*
 * Stand-in for JAI's codec TIFFEncodeParam: the images the TIFF encoder writes as further pages.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam {

	private Iterator extraImages;

	public void setExtraImages(Iterator extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages() {
		return extraImages;
	}
}
