package com.quarodex.imaging.testing;

/**
 * Unit Test for the Scrittura PdfImage
 */
public class PdfImageTest extends ScritturaTestCase {

	/**
	 * Constructor
	 * @param name
	 */
	public PdfImageTest(String name) {
		// JUnit passes in the name of the test method that this instance will run.
		super(name);
	}

	public void testPdfImage(){
	}	
	
	public static void main(String[] args) {
	}
}
