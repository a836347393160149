/*
 * Rotates pages of a Document into new temporary image files, keeping the processing directory in
 * static state that every call shares. The List and HashMap overloads of rotatePages convert their
 * input into parallel int arrays of page indexes and angles. They then call rotatePages(Document,
 * int[], int[]), which calls Document.rotateDocumentFromIndexes. createListFromRotatePages instead
 * reads the pages as inclusive from/to pairs and builds one rotated document per pair.
 */
package com.quarodex.imaging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentRotator
{
	static Logger logger = Logger.getLogger(DocumentRotator.class);
	/**
	 * This stays null until init is called, and Document then passes null to File.createTempFile,
	 * which uses the default temporary directory.
	 */
	private static String processingDir;

	/**
	 * Initialise the rotator with the processing directory.
	 * @param processingDir
	 */
	public static void init(String processingDir)
	{
		DocumentRotator.processingDir = processingDir;
	}

	/**
	 * splits holds inclusive from/to pairs, and for each pair only the angle at the pair's first
	 * position is used. For example, splits {0,2,3,3} with degrees {90,0,180,0} gives pages 0 to 2
	 * at 90 and page 3 at 180. Empty arrays return a list holding the original document itself.
	 */
	public static List createListFromRotatePages(Document doc, int[] splits, int[] degrees)
	throws RotationException
	{
		if(splits.length % 2 != 0 || degrees.length != splits.length)
			throw new RotationException("Invalid rotation array, must be of even length and equal. Length = " + splits.length + " Degrees = " + degrees.length);
		List docs = new LinkedList();
		if(splits.length != 0) {
			for(int i = 0; i < splits.length; i += 2) {
				logger.debug("Splitting over " + splits[i] + "->" + splits[i + 1]);
				docs.add(doc.rotateDocumentFromPageRange(splits[i], splits[i + 1], degrees[i], processingDir));
			}
			return docs;
		} else {
			docs.add(doc);
			return docs;
		}
	}

	/**
	 * Both lists are unboxed by position. A shorter degrees list or a non-Integer element raises
	 * an exception that is wrapped in RotationException.
	 */
	public static Document rotatePages(Document doc, List splits, List degrees)
	throws RotationException
	{
		try {
			Object[] integerSplits = splits.toArray();
			Object[] integerDegrees = degrees.toArray();
			int[] intSplits = new int[integerSplits.length];
			int[] intDegrees = new int[integerDegrees.length];
			for(int i = 0; i < integerSplits.length; i++) {
				intSplits[i] = ((Integer)integerSplits[i]).intValue();
				intDegrees[i] = ((Integer)integerDegrees[i]).intValue();
			}
			return DocumentRotator.rotatePages(doc, intSplits, intDegrees);
		} catch (Exception e) {
			throw new RotationException(e);
		}
	}
	
	/**
	 * Keys are looked up only for 0 to numberOfPages-1. For example, {2=90, 0=180} on a three-page
	 * document becomes pages {0,2} with degrees {180,90}.
	 */
	public static Document rotatePages(Document doc, HashMap rotation)
	throws RotationException
	{
		try {
			int numberOfPages = doc.numberOfPages();
			int[] pages = new int[rotation.size()];
			int[] degrees = new int[rotation.size()];
			int j = 0;
			for(int i = 0; i < numberOfPages; i++) 
			{
				if(rotation.containsKey(new Integer(i)))
				{
					pages[j] = i;
					degrees[j] = ((Integer)rotation.get(new Integer(i))).intValue();
					j++;
				}
			}
			return DocumentRotator.rotatePages(doc, pages, degrees);
		} catch (Exception e) {
			throw new RotationException(e);
		}
	}

	/**
	 * indexes and degrees are parallel, with one angle for each selected page.
	 */
	public static Document rotatePages(Document doc, int[] indexes, int[] degrees) throws RotationException
	{
		return doc.rotateDocumentFromIndexes(indexes, degrees, processingDir);
	}
}
