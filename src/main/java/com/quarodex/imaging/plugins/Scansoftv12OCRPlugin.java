package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.ImageLibraryException;
import com.quarodex.imaging.config.OCRPluginConfig;

import org.apache.log4j.Logger;

/**
 * The integration between the annotation engine and the ScanSoft v12 Barcode engine.
 * 
 */
public class Scansoftv12OCRPlugin extends OCRPlugin {

    static Logger logger = Logger.getLogger(Scansoftv12OCRPlugin.class);

    static {
        // The native library is loaded when the class is initialised.
        System.loadLibrary("Scansoftv12Plugin");
    }

    private OCRPluginConfig config;

    public native void detectBarcodes(Document doc, String fileToProcess) throws ImageLibraryException;
    
    public native void detectText(Document doc, String fileToProcess) throws ImageLibraryException;
    
    public native void performFullOCR(Document doc, String fileToProcess) throws ImageLibraryException;
    
    /**
     * The native library is loaded when the class initialises. A load failure therefore appears
     * before init is reached, as an Error rather than an ImagePluginException.
     */
    public void init(OCRPluginConfig config) {
    	
    	this.config = config;
    }

    public void processDocument(Document doc) throws ImagePluginException {

        // Set first because foundBarcode writes into this.document.
        this.document = doc;
        try {
            logger.debug("Dectect barcodes in document " + doc.getImagePath());
            detectBarcodes(doc, doc.getImagePath());
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is not attached; its stack trace is printed to standard error just before.
            throw new ImagePluginException("Scansoft v12 Plugin raised an exception: " + e.getMessage());
        }
    }
}
