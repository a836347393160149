package com.quarodex.imaging.testing;

import com.quarodex.imaging.util.FileUtil;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Test class for the Image conversion utility. 
 * 
 * @TODO test for GIF, JPG, PNG
 */
public class ImageConversionTest extends ScritturaTestCase {

    /**
     * @param methodName
     */
    public ImageConversionTest(String methodName) {

        super(methodName);
    }
    
    /**
     * The second argument is 1 for TIFF files and 0 for PDF files throughout these tests.
     */
    public void testMultiplePageTIFF() throws Exception {
    	File file = new File("test-images/19513362.tif");
    	BufferedImage[] bims = ImageConversion.convertToBufferedImageList(file, ImageConversion.FORMAT_TIF);
    	// The sample 19513362.tif is expected to hold 16 pages.
    	assertEquals("Checking number of images in TIFF.", 16, bims.length);
    }
    
    /**
     * Tests the writing of TIFF
     *
     */
    public void testWriteMultiplePageTIFF() throws Exception {
    	File file = new File("test-images/19513362.tif");
    	BufferedImage[] bims = ImageConversion.convertToBufferedImageList(file, ImageConversion.FORMAT_TIF);
    	
    	// write to temp file
    	File tempFile = File.createTempFile("scrittura_test", ".tif");
    	// Round trip: writing the decoded pages and reading them back must keep the same page
    	// count.
    	ImageConversion.writeTiff(bims, tempFile);
    	// read back in to assert number of pages or images in the document
    	BufferedImage[] bims2 = ImageConversion.convertToBufferedImageList(tempFile, ImageConversion.FORMAT_TIF);
    	
    	assertEquals("Checking number of pages in new TIFF file read equals number of images in original TIFF file", bims.length, bims2.length);
    }
    
    /**
     * Tests the creation of a PDF from a sub range.  This is used for the functionality of removing
     * portions of a Document.
     *
     */
    public void testCreatePDFFromSubRange() throws Exception {
    	// sub range covering all pages
    	File file = new File("test-images/Comm_barcode.pdf"); 
    	// Both range ends are inclusive, so 0 to 5 gives 6 pages and 2 to 3 gives 2.
    	byte[] bytes = ImageConversion.createPdfFromSubRange(file, 0, 5);
    	// The bytes go to a temp file because the page count is read back from a File.
    	File tempFile = File.createTempFile("scrittura_test", ".pdf");
    	FileUtil.writeFile(bytes, tempFile);
    	BufferedImage[] bims = ImageConversion.convertToBufferedImageList(tempFile, ImageConversion.FORMAT_PDF);
    	assertEquals("Checking PDF created using sub range [0-5] has correct number of pages.", 6, bims.length);
    	
    	// sub range of middle pages
    	byte[] bytes2 = ImageConversion.createPdfFromSubRange(file, 2, 3);
    	File tempFile2 = File.createTempFile("scrittura_test", ".pdf");
    	FileUtil.writeFile(bytes2, tempFile2);
    	BufferedImage[] bims2 = ImageConversion.convertToBufferedImageList(tempFile2, ImageConversion.FORMAT_PDF);
    	assertEquals("Checking PDF created using sub range [2-3] has correct number of pages.", 2, bims2.length);
    	// a range past the last page is an error, not a short document
    	try {
    		ImageConversion.createPdfFromSubRange(file, 4, 6);
    		fail("copied pages that the file does not have");
    	} catch (java.io.IOException e) {
    		assertTrue(e.getCause().getMessage().indexOf("no such page") > 0);
    	}
    }

	public void testReadBasicPDF() throws Exception {
		File file = new File("test-images/DB_300dpi.pdf");
		BufferedImage[] bims = ImageConversion.convertToBufferedImageList(file, ImageConversion.FORMAT_PDF);
		assertNotNull(bims);
		assertEquals(1, bims.length);
		assertTrue("Checking width of image > 1000px (may vary slightly by platform).", bims[0].getWidth() > 1000);
		assertTrue("Checking height of image > 1000px (may vary slightly by platform).", bims[0].getHeight() > 1000);
	}
	
	public void testMultiplePagePDF() throws Exception {
		File file = new File("test-images/Comm_barcode.pdf");
		BufferedImage[] bims = ImageConversion.convertToBufferedImageList(file, ImageConversion.FORMAT_PDF);
		assertNotNull(bims);
		assertEquals("Checking number of pages.", 6, bims.length);
		assertTrue("Checking width of image > 1000px (may vary slightly by platform).", bims[0].getWidth() > 1000);
		assertTrue("Checking height of image > 1000px (may vary slightly by platform).", bims[0].getHeight() > 1000);
	}

	
	/**
	 * Runs two PDF tests without JUnit. This class defines no setUp, and loading it still
	 * configures log4j through the base class.
	 */
	public static void main(String[] args) {
		ImageConversionTest test = new ImageConversionTest("test");
		try {
			test.testReadBasicPDF();
			test.testMultiplePagePDF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
