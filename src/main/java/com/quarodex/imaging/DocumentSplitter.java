/*
 * Builds new Documents from page selections of an existing one, each backed by a new temporary
 * image file in the processing directory that init sets for all calls. split reads its array as
 * inclusive from/to pairs and returns one document per pair through
 * Document.createDocumentFromPageRange. createFromPages and createFromPageRange each return a
 * single document. main builds a document with barcoded pages and prints its XML.
 */
package com.quarodex.imaging;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentSplitter
{
	static Logger logger = Logger.getLogger(DocumentSplitter.class);
	private static String processingDir;

	/**
	 * Initialise the splitter with the processing directory.
	 * @param processingDir
	 */
	public static void init(String processingDir)
	{
		DocumentSplitter.processingDir = processingDir;
	}

	/**
	 * For example, {0,1,2,4} gives two documents, one with pages 0 to 1 and one with pages 2 to 4.
	 * An odd length is rejected before any file is written, and an empty array returns a list
	 * holding the original document itself.
	 */
	public static List split(Document doc, int[] splits)
	throws SplittingException
	{
		if(splits.length % 2 != 0)
			throw new SplittingException("Invalid split array, must be of even length. Length=" + splits.length);
		List docs = new LinkedList();
		if(splits.length != 0) {
			for(int i = 0; i < splits.length; i += 2) {
				System.out.println("Splitting over " + splits[i] + "->" + splits[i + 1]);
				docs.add(doc.createDocumentFromPageRange(splits[i], splits[i + 1], processingDir));
			}
			return docs;
		} else {
			docs.add(doc);
			return docs;
		}
	}

	/**
	 * Any failure, including a non-Integer element, is logged and wrapped in SplittingException.
	 */
	public static List split(Document doc, List splits) throws SplittingException
	{
		try {
			Object[] integerSplits = splits.toArray();
			int[] intSplits = new int[integerSplits.length];
			for(int i = 0; i < integerSplits.length; i++) {
				intSplits[i] = ((Integer)integerSplits[i]).intValue();
			}
			return DocumentSplitter.split(doc, intSplits);
		} catch (Exception e) {
			logger.error("An exception occurred:", e);
			throw new SplittingException(e);
		}
	}

	/**
	 * The page list follows the order of indexes, so {3,0} puts page 3 first.
	 */
	public static Document createFromPages(Document doc, int[] indexes)
	throws SplittingException
	{
		return doc.createDocumentFromIndexes(indexes, processingDir);
	}

	/**
	 * Both bounds are inclusive, so from 1 and to 3 select pages 1, 2 and 3, and from above to is
	 * rejected.
	 */
	public static Document createFromPageRange(Document doc, int from, int to)
	throws SplittingException
	{
		return doc.createDocumentFromPageRange(from, to, processingDir);
	}

	/**
	 * Prints the contents of the XML representation of the Document
	 * @param args
	 */
	public static void main(String[] args)
	{
		Page page1;
		// Pages are read with 0-based indexes, and any failure is printed rather than rethrown.
		try {
			File file = new File("test-images/Comm_barcode.pdf");
			Document doc = new Document(file);
			
				doc.addPage();
				page1 = doc.getPage(0);
				page1.addBarcode("TestBarcode1");
				doc.addPage();
				page1 = doc.getPage(1);
				page1.addBarcode("TestBarcode2");
				doc.addPage();
				page1 = doc.getPage(2);
				page1.addBarcode("TestBarcode3");
				doc.addPage();
				page1 = doc.getPage(3);
				page1.addBarcode("TestBarcode4");
				doc.addPage();
				page1 = doc.getPage(4);
				page1.addBarcode("TestBarcode5");
				doc.addPage();
				page1 = doc.getPage(5);
				page1.addBarcode("TestBarcode6");
			System.out.println(doc.asXml());
		} catch(Exception e) {
			System.out.println("An Exception occurred.");
			e.printStackTrace();
		}
	}

}
