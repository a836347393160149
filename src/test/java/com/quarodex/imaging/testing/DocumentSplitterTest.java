/*
 * Builds a six-page Document from a temporary copy of a sample PDF, tags each page with its own
 * barcode, and checks how DocumentSplitter divides it. testSplitting initialises the splitter and
 * splits by a list of page indexes. It checks each resulting document's page count twice: through
 * numberOfPages and by rendering its file to images.
 */
package com.quarodex.imaging.testing;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.DocumentSplitter;
import com.quarodex.imaging.Page;
import com.quarodex.imaging.util.FileUtil;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DocumentSplitterTest extends ScritturaTestCase {
	protected Document doc;
	
	/**
	 * @param methodName
	 */
	public DocumentSplitterTest(String methodName) {
		super(methodName);
	}

	/**
	 * Main method for starting tests via command line.
	 * @param args
	 */
	public static void main(String[] args) {
	}
	
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// Copying first means the Document works on a temporary file rather than on the sample in
		// test-images.
		File file = File.createTempFile("scrittura_test_", ".pdf");
        FileUtil.copyFile(new File("test-images/Comm_barcode.pdf"), file);
        doc = new Document(file);

		// add barcodes to each page
		Page page = doc.getPage(0);
		// getPage(0) to getPage(5) require the copied PDF to have at least six pages.
		page.addBarcode("TestBarcode1");
        page = doc.getPage(1);
        page.addBarcode("TestBarcode2");
        page = doc.getPage(2);
        page.addBarcode("TestBarcode3");
        page = doc.getPage(3);
        page.addBarcode("TestBarcode4");
        page = doc.getPage(4);
        page.addBarcode("TestBarcode5");
        page = doc.getPage(5);
        page.addBarcode("TestBarcode6");
	}

	/**
	 * Tester for Document Splitting capabilities.
	 *
	 */
	public void testSplitting() throws Exception {
		// Called before split, with the directory of the sample images.
		DocumentSplitter.init("test-images/");
		Integer[] ints = new Integer[] {
				new Integer(0), new Integer(1), new Integer(2), 
				new Integer(4), new Integer(5), new Integer(5)};
		// The list holds six entries, with 5 given twice; the assertions below expect three
		// documents of 2, 3 and 1 pages, six pages in all.
		List docs = DocumentSplitter.split(doc, Arrays.asList(ints));
		
		// check first document
		doc = (Document) docs.get(0);
		assertEquals("Checking number of pages in document 1.", 2, doc.numberOfPages());
		// Rendering the split file checks that the PDF written to disk has as many pages as the
		// Document reports.
		BufferedImage[] bim = ImageConversion.convertToBufferedImageList(doc.getFile(), ImageConversion.FORMAT_PDF);
		assertEquals("Checking number of pages in document 1 image.", 2, bim.length);
		
		// check second document
		doc = (Document) docs.get(1);
		assertEquals("Checking number of pages in document 1.", 3, doc.numberOfPages());
		bim = ImageConversion.convertToBufferedImageList(doc.getFile(), ImageConversion.FORMAT_PDF);
		assertEquals("Checking number of pages in document 1 image.", 3, bim.length);
		
		// check third document
		doc = (Document) docs.get(2);
		assertEquals("Checking number of pages in document 1.", 1, doc.numberOfPages());
		bim = ImageConversion.convertToBufferedImageList(doc.getFile(), ImageConversion.FORMAT_PDF);
		assertEquals("Checking number of pages in document 1 image.", 1, bim.length);
	}
}
