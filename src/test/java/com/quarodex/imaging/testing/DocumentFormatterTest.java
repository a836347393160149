/*
 * Checks that DocumentFormatter, built over a sample PDF or TIFF under test-images, writes a new
 * file that holds only the pages asked for. Each test calls split with page indexes, or rotate
 * with indexes and a parallel array of angles. It then reopens the returned file as a PdfImage or
 * TiffImage and compares its page count with the number of indexes passed. setUp points the
 * ipd.config system property at a configuration file before every test builds its formatter.
 */
package com.quarodex.imaging.testing;

import com.quarodex.imaging.DocumentFormatter;
import com.quarodex.imaging.DocumentFormatterException;
import com.quarodex.imaging.PdfImage;
import com.quarodex.imaging.TiffImage;
import com.quarodex.imaging.config.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import multivalent.ParseException;

import org.apache.log4j.Logger;

/**
 * Tests DocumentFormatter abilities to split or rotate a PDF or TIF document into a new document
 */
public class DocumentFormatterTest extends ScritturaTestCase {

	
	/**
	 * Static and shared by all tests; its output goes wherever log4j was set up, which
	 * ScritturaTestCase does once when the class loads.
	 */
	static Logger logger = Logger.getLogger(DocumentFormatterTest.class);
	
	/**
	 * @param name
	 * @see com.quarodex.imaging.testing.ScritturaTestCase#ScritturaTestCase(String)
	 */
	public DocumentFormatterTest(String name) {
		super(name);
	}
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// A system property stays set for the rest of the JVM, so tests run later in the same
		// suite also see this value unless they set their own.
		System.setProperty("ipd.config", "config/ips-config.xml");
	}

	/**
	 * Tests the split function of a PDF image
	 */
	public void testPdfSplitDocument(){
		logger.debug("Start testSplitDocument");
		try{
			File f = new File("test-images/scrittura_splitdoc_47720.pdf");
			DocumentFormatter df = new DocumentFormatter(f);
			
			int iTest1[] = {1};
			File newFileTest1 = df.split(iTest1);
			PdfImage pTest1 = new PdfImage(newFileTest1);
			assertEquals(1,pTest1.getNumPages());
			
			// The indexes need not be adjacent: pages 0 and 2 give a two-page file, skipping page
			// 1.
			int iTest2[]= {0,2};
			File newFileTest2 = df.split(iTest2);
			PdfImage pTest2 = new PdfImage(newFileTest2);
			assertEquals(2,pTest2.getNumPages());
		}catch(DocumentFormatterException e){
			// Each checked failure becomes a test failure carrying the exception text; the last
			// catch takes any other exception as well.
			fail("StackTrace: " + e.toString());
		} catch (ParseException e) {
			fail("StackTrace: " + e.toString());
		} catch (IOException e) {
			fail("StackTrace: " + e.toString());
		} catch (Exception e) {
			fail("StackTrace: " + e.toString());
		}	
	}

	/**
	 * Tests the split function of a TiffImage
	 */
	public void testTiffSplitDocument(){
		logger.debug("Start testSplitDocument");
		try{
			File f = new File("test-images/sourceSplitImage.tif");
			DocumentFormatter df = new DocumentFormatter(f);
			
			// split gives one page per index: the single index 10 gives one page and the five
			// indexes below give five.
			int iTest1[] = {10};
			File newFileTest1 = df.split(iTest1);
			TiffImage tTest1 = new TiffImage(newFileTest1);
			assertEquals(1,tTest1.getNumPages());
			
			int iTest2[]= {0,2,3,9,15};
			File newFileTest2 = df.split(iTest2);
			TiffImage tTest2 = new TiffImage(newFileTest2);
			assertEquals(5,tTest2.getNumPages());
			
		}catch(DocumentFormatterException e){
			fail("StackTrace: " + e.toString());
		} catch (ConfigurationException e) {
			fail("StackTrace: " + e.toString());
		} catch (IOException e) {
			fail("StackTrace: " + e.toString());
		}		
	}	
	
	/**
	 * Tests the rotate function of a TiffImage
	 */
	public void testTiffRotateDocument(){
		logger.debug("Start testRotateDocument");
		try{
			File f = new File("test-images/sourceRotationImage.tif");
			DocumentFormatter df = new DocumentFormatter(f);
			int iTest1[] = {10};
			// Each angle pairs with the index at the same position, so page 10 is turned 90
			// degrees and the result holds just that one page.
			int dTest1[] = {90};
			File newFileTest1 = df.rotate(iTest1,dTest1);
			TiffImage tTest1 = new TiffImage(newFileTest1);
			assertEquals(1, tTest1.getNumPages());
			
			int iTest2[]= {0, 2, 3, 15};
			int dTest2[]= {90, 180, 270, 90};
			File newFileTest2 = df.rotate(iTest2,dTest2);
			TiffImage tTest2 = new TiffImage(newFileTest2);
			assertEquals(4, tTest2.getNumPages());
			// Key 1 is put twice, so 0 replaces 90 and the logged size is 6, not 7.
			HashMap m = new HashMap();
			m.put(new Integer(0),new Integer(90));
			m.put(new Integer(1),new Integer(90));
			m.put(new Integer(8),new Integer(60));
			m.put(new Integer(2),new Integer(90));
			m.put(new Integer(1),new Integer(0));
			m.put(new Integer(5),new Integer(0));
			m.put(new Integer(18),new Integer(0));
			logger.debug("Size of the HashMap: " + m.size());
		}catch(DocumentFormatterException e){
			fail("StackTrace: " + e.toString());
		} catch (ConfigurationException e) {
			fail("StackTrace: " + e.toString());
		} catch (IOException e) {
			fail("StackTrace: " + e.toString());
		}
	}
	
	public void testGetDocumentPages(){
		try{
			File f = new File("test-images/sourceRotationImage.tif");
			DocumentFormatter df = new DocumentFormatter(f);	
			// The rotation source has 16 pages, so index 15, used in the rotate test, is its last
			// page when counting from 0.
			assertEquals(16,df.getDocumentPages());
		}catch (Exception e){
			fail("StackTrace: " + e.toString());
		}
	}
}
