package com.quarodex.imaging.testing;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.Page;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;

/**
 * Tests the integrity of some of the Document class functions.
 */
public class DocumentTest extends ScritturaTestCase {

    private Document document;

    // Test string of digits, letters and punctuation, including some non-ASCII symbols.
    private final String TEST_STRING = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz¬`¦!\"£$€%^&*()_+[];'#,./{}:@~<>?\\|";
    
    // Alternative test string with the characters in a different order.
    private final String ALT_TEST_STRING = "!\"#$%&()*+,./0123456789:;'<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~€£¦¬";
        
    /**
     * @param arg0
     */
    public DocumentTest(String arg0) {

        super(arg0);
    }
    
    public static void main(String[] args) {
    	
    }

    protected void setUp() throws Exception {

        super.setUp();
        // create a new document - not based on a local image
        document = new Document(true);
    }

    /**
     * Test the default constructor and the addition of a single page.
     */
    public void testSinglePage() {

        // Document(true) starts with no pages, so one addPage leaves a count of exactly 1.
        document.addPage();
        assertEquals("Document returned an incorrect Page count.", 1, document.getPages().size());
        assertTrue("Document.getPage() did not return a Page object was null.", document.getPage(0) != null);
    }
    
    /**
     * Test minimum document size of 50 pages.
     */
    public void testMultiplePages() {
    	
    	// Fifty pages is the minimum document size this test expects the Document to support.
    	for (int i = 0; i < 50; i++) {
    		document.addPage();
    	}
    	assertEquals("An incorrect page count was returned by the Document object.", 50, document.getPages().size());
    }
    
    /**
     * Create a test document, it will contain text and barcodes.  It creates a two page document.
     */
    public void createTestDocument() {
    	// The method name lacks the test prefix, so JUnit does not run it on its own;
    	// testXmlDocumentContents calls it.
    	document.addPage();
    	Page p = document.getPage(0);
    	// Page 0 gets full text and two barcodes covering all the punctuation and non-ASCII
    	// symbols, so asXml has to handle each of them.
    	p.addFullText(this.TEST_STRING);
    	p.addBarcode(this.TEST_STRING);
    	p.addBarcode(this.ALT_TEST_STRING);
    	
    	document.addPage();
    	p = document.getPage(1);
    	p.addBarcode(this.TEST_STRING);
    }

    /**
     * Tests the integrity of the XML representation of the Document object in terms of the XML structure
     *
     */
    public void testXmlDocumentContents() {
    	createTestDocument();
    	// The test passes as long as asXml throws nothing, because the returned XML is not
    	// inspected.
    	document.asXml();
    	org.w3c.dom.Document dom = document.generateDomDocument();
    	assertEquals(2, dom.getElementsByTagName("page").getLength());
    	assertEquals(3, dom.getElementsByTagName("barcode").getLength());
    }
    
	/**
	 * Tests the removal of cover pages.
	 *
	 * @throws Exception
	 */
	public void testCoverPageRemoval() throws Exception {
        File file = File.createTempFile("scrittura_test_", ".pdf");
        FileUtil.copyFile(new File("test-images/Comm_barcode.pdf"), file);
        Document doc = new Document(file);
		// add barcodes to each page
		Page page = doc.getPage(0);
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
        
        // After setCoverPage the image file is expected to drop from 6 pages to 5, while all 6
        // Page objects stay in the Document.
        doc.setCoverPage();
        assertEquals("Number of pages in image has decremented.", 5, doc.getImageDocument().getNumPages());
        assertEquals("Number of Page objects in Document has not decremented.", 6, doc.getPages().size());
	}
	
}
