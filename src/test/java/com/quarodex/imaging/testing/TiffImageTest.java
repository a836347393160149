package com.quarodex.imaging.testing;

import com.quarodex.imaging.ImageDocument;
import com.quarodex.imaging.ImageLibraryException;
import com.quarodex.imaging.RotationException;
import com.quarodex.imaging.TiffImage;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Test class for TiffImage class.
 * 
 */
public class TiffImageTest extends ScritturaTestCase {

	/**
	 * JUnit builds a fresh instance for each test method, and setUp reloads this image before each
	 * one.
	 */
	private TiffImage initialImage;	
	
	static Logger logger = Logger.getLogger(TiffImageTest.class);
	
    /**
     * @param methodName
     */
    public TiffImageTest(String methodName) {

        super(methodName);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
		super.setUp();
		// The relative path is set before the TiffImage is created in every test, so tests must
		// run from the directory that holds test/.
		System.setProperty("ipd.config","test/config.xml");
		// load initial image to test with
		initialImage = new TiffImage(new File("test-images/19515452.tif"), 10);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
		super.tearDown();
    }

    /**
     * Tests the getNumPages() function.
     */
    public void testGetNumPages(){
    	int numPages = initialImage.getNumPages();
    	// 19515452.tif is expected to hold 8 pages, so the page indexes used in the other tests,
    	// up to 6, stay below that.
    	assertEquals("Number of pages detected in TIFF is incorrect.", 8, numPages);
    }
    
	
	/**
	 * Tests that the square resolution version of image 1 is larger in at least one dimension
	 *
	 */
	public void testGetSquareResolutionImage(){
		try{
			// Page 1 must have unequal horizontal and vertical resolution, so the squared version
			// grows in width or height.
			BufferedImage image1  = initialImage.getImage(1); 
			BufferedImage image2 = initialImage.getSquareResolutionImage(1);		
			assertTrue("Square pixel test failed neither dimension was increased on a non-square image", 
					   (image2.getWidth() > image1.getWidth()) || (image2.getHeight() > image1.getHeight()));		
		}catch(ImageLibraryException e){
			fail("Exception was raised: " + e.getMessage());
		}
	}

	/**
	 * A page without resolution tags comes back as it is.
	 */
	public void testPageWithoutResolutionIsSquare() throws Exception {
		// an 8 x 2 bilevel page: width, length, bits, compression, photometric, strip offset,
		// rows per strip and strip byte count, then its two bytes
		java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(112).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		tiff.put(new byte[] {'I', 'I', 42, 0, 8, 0, 0, 0, 8, 0});
		int[][] tags = {{256, 3, 8}, {257, 3, 2}, {258, 3, 1}, {259, 3, 1}, {262, 3, 0}, {273, 4, 110}, {278, 3, 2}, {279, 4, 2}};
		for (int i = 0; i < tags.length; i++) {
			tiff.putShort((short) tags[i][0]).putShort((short) tags[i][1]).putInt(1).putInt(tags[i][2]);
		}
		tiff.putInt(0).put((byte) 0xF0).put((byte) 0x0F);
		BufferedImage page = new TiffImage(tiff.array(), 10).getSquareResolutionImage(0);
		assertEquals(8, page.getWidth());
		assertEquals(2, page.getHeight());
	}
	
    public void testGetImage(){
    	try{
    		BufferedImage image = initialImage.getImage(3);
    		// Page 3 is expected to be 1728 by 1080 pixels.
    		assertEquals("Width of image returned was not as expected.", 1728,image.getWidth());
    		assertEquals("Width of image returned was not as expected.", 1080,image.getHeight());
    	}catch(ImageLibraryException e){
    		fail("Exception was raised: " + e.getMessage());
    	}
    }
    
    public void testCreateFromIndexes(){
    	try{
    		File newFile = File.createTempFile("junit_", ".tif");
    		newFile.deleteOnExit();
    		// Pages keep index order: new page 0 is source page 1, then source pages 3 and 6,
    		// which the dimension checks below confirm.
    		ImageDocument document = initialImage.createFromIndexes(new int[]{1,3,6}, newFile);
    		assertEquals("Incorrect number of pages are present in split document", 3, document.getNumPages());
    		
    		BufferedImage originalPage = initialImage.getImage(1);
    		BufferedImage newPage = document.getImage(0);
    		assertEquals(originalPage.getWidth(),newPage.getWidth());
    		assertEquals(originalPage.getHeight(),newPage.getHeight());
    		
    		assertEquals(initialImage.getImage(3).getWidth(),document.getImage(1).getWidth());
    		assertEquals(initialImage.getImage(3).getHeight(),document.getImage(1).getHeight());
        
    		assertEquals(initialImage.getImage(6).getWidth(),document.getImage(2).getWidth());
    		assertEquals(initialImage.getImage(6).getHeight(),document.getImage(2).getHeight());
    	}catch(Exception e){
    		fail("Exception was raised: " + e.getMessage());
    	}
    }
    
    /**
     * Tests the cleanup() function.  This has no specific test requirements and has no real point being implemented here.
     *
     */
    public void testCleanup(){
    }
    
    /**
     * Test the rotation functionality of the TiffImage class.
     */
    public void testRotate() throws Exception {
		// Indexes and angles pair by position: page 0 turns by 90 and page 4 by 270. The output
		// file in test-images is rewritten on every run.
		int[] i = {0, 4}, d = {90, 270};
		TiffImage t2;
		try {
			t2 = (TiffImage)
			this.initialImage.rotate(i, d, new File("test-images/rotationResult.tif"));
		} catch (RotationException    re) {
			// Wrapping keeps the RotationException as the cause of the reported test error.
			throw new Exception("An error has occurred", re);
		}
		assertEquals(2, t2.getNumPages());
    }
    
    
    public static void main(String[] args) {
    	TiffImageTest test = new TiffImageTest("Test");
    	try {
			// initialImage is only assigned in setUp, so setUp has to run before any test method
			// is called here.
			test.setUp();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	test.testCreateFromIndexes();
    }
}
