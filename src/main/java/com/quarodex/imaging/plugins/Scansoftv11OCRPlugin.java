/*
 * Runs text recognition on a document through native methods backed by the scansoftv11 library,
 * which init must load first. For a PDF, processDocument rebuilds each page as a temporary TIFF
 * and recognises it page by page; any other document's image path goes straight to detectText. The
 * document and pageOffset fields it sets are what the inherited foundText uses to place text on
 * the right page.
 */
package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.ImageLibraryException;
import com.quarodex.imaging.PdfImage;
import com.quarodex.imaging.config.OCRPluginConfig;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The integration between the annotation engine and the ScanSoft v11 OCR engine.
 * 
 */
public class Scansoftv11OCRPlugin extends OCRPlugin {

    static Logger logger = Logger.getLogger(Scansoftv11OCRPlugin.class);
    private OCRPluginConfig config;

    public native void detectBarcodes(Document doc, String fileToProcess) throws ImageLibraryException;

    public native void detectText(Document doc, String fileToProcess) throws ImageLibraryException;

    public native void performFullOCR(Document doc, String fileToProcess) throws ImageLibraryException;

    public void init(OCRPluginConfig config) throws ImagePluginException {
        logger.debug("init"); 

        this.config = config;
        try {
            // Any Throwable, such as an UnsatisfiedLinkError when the library or one of its
            // dependencies cannot be found, becomes a checked ImagePluginException.
            System.loadLibrary("scansoftv11");
        } catch(Throwable t) {
        	throw new ImagePluginException("Failed to load dependent library scansoftv11.dll or one of its dependencies.", t);
        }
    }

    public void processDocument(Document doc) throws ImagePluginException {

        // Set before any detection so that foundText, which writes into this.document, has a
        // target.
        this.document = doc;

        try {
            logger.debug("Detect full text in document " + doc.getImagePath());
            Date start = new Date();
            if (doc.getImageDocument() instanceof PdfImage) {
            	PdfImage pdfImageDocument = ((PdfImage) doc.getImageDocument());
                int numPages = pdfImageDocument.getNumPages();
                logger.info("Processing PDF document, ignoring zoning information, " + pdfImageDocument.getFile().getName() + " which has " + numPages + " pages.");
                // PDF pages are zero indexed, so we increment the page offset with
                // each page as we process it.
                pageOffset = 0;
                for (int i = 0; i < numPages; i++) {
                    // Make sure there is a data object for this 'page'
                    doc.getPage(i);
                    logger.debug("Processing page " + (i+1));

                    List imgList = pdfImageDocument.extractImagesFromPage(i);
                    
                    //Convert the List of objects returned by PdfImage into
                    //a more easily workable array which we can then turn into
                    //a tiff.
                    Iterator imagesIter = imgList.iterator();
                    // The page's extracted images are copied into an array in list order because
                    // writeTiff takes an array.
                    BufferedImage[] bim = new BufferedImage[imgList.size()];
                    int index = 0;
                    while (imagesIter.hasNext()) {
                        bim[index] = (BufferedImage) imagesIter.next();
                        index++;
                    }

                    // The temporary file sits beside the source image: its name is the image path
                    // plus the current time in milliseconds, then "p" and the page index, so page
                    // index 2 ends in p2.TIF.
                    File tmpFile = new File(doc.getImagePath() + Long.toString(System.currentTimeMillis()) + "p" + i + ".TIF");
                    try {
                        ImageConversion.writeTiff(bim, tmpFile);
                        //Now perform the OCR on the converted file
                        try {
                            detectText(doc, tmpFile.getPath());
                        } catch(Exception e) {
                            // A failure on the first page aborts the whole document; failures on
                            // later pages are dropped and the loop moves on.
                            if (i == 0) {
                                throw e;
                            }
                        }
                    } finally {
                        // Deleted in finally so the temporary TIFF is removed even when writing or
                        // recognition fails.
                        tmpFile.delete();
                    }
                    // Each page's TIFF numbers its pages from 1, so foundText adds this offset: at
                    // page index 2 the offset is 2, and text reported for page 1 lands on page 3,
                    // stored at getPage(2).
                    this.pageOffset++;
                }
            } else {
                detectText(doc, doc.getImagePath());
            }
            Date finish = new Date();
            System.out.println("OCR " + doc.getImagePath() + " done in " + (finish.getTime() - start.getTime()) + "ms");
            logger.debug("OCR " + doc.getImagePath() + " done in " + (finish.getTime() - start.getTime()) + "ms");
        } catch (Exception e) {
            // Every failure, including the rethrown first-page error, leaves as an
            // ImagePluginException with the original exception as cause.
            throw new ImagePluginException("Scansoft Plugin raised an exception: " + e.getMessage(), e);
        }
    }
}
