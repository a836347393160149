/*
 * Declares a single test of whether a Document has a cover page, given an untyped map.
 */
package com.quarodex.imaging;

import java.util.Map;

public interface CoverPageDetection {
	
	public boolean hasCoverPage(Document d, Map m);

}
