package com.quarodex.imaging.testing;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;

/**
 * Base class for the Scrittura tests; configures log4j once when loaded.
 */
public class ScritturaTestCase extends TestCase {

    static {
    	// This runs once, when the class loads, so every subclass has console logging before its
    	// first test.
    	BasicConfigurator.configure();
    }
    
    /**
     * Standard constructor that calls super.
     * @param methodName Name of the test method.
     */
    public ScritturaTestCase(String methodName) {

        super(methodName);
    }
}
