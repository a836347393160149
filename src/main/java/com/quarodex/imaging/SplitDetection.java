package com.quarodex.imaging;

import java.util.List;
import java.util.Map;

/**
 * Detects where a document needs to be split.
 *
 */
public interface SplitDetection{
	/**
	 * Scans the document object for the barcodes and determines where the splits need to occur.
	 * @throws SplittingException
	 */
	public List detectSplits(Document doc, Map params) throws SplittingException;
}
