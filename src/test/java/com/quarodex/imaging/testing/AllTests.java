package com.quarodex.imaging.testing;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

/**
 * Runs all tests within the testing package i.e. this directory.  Will need modifying if you add new tests to the package.
 */
public class AllTests {

	public static void main(String[] args) {
	}
	
	/**
	 * Hookup the individual test cases into a suite of tests.  
	 * @return suite containing all tests.
	 */
	public static Test suite() {
		// setup logger 
		BasicConfigurator.configure();
		// Classes are added here in the order they run, and a new test class in this package only
		// runs if it is also added here.
		TestSuite suite = new TestSuite("Test for Image Processing");
		//$JUnit-BEGIN$
		suite.addTest(new TestSuite(DocumentTest.class));
		suite.addTest(new TestSuite(ImageConversionTest.class));
		suite.addTest(new TestSuite(DocumentSplitterTest.class));
		suite.addTest(new TestSuite(TiffImageTest.class));
		suite.addTest(new TestSuite(PdfImageTest.class));
		suite.addTest(new TestSuite(DocumentFormatterTest.class));
		
		//$JUnit-END$
		return suite;
	}
}
