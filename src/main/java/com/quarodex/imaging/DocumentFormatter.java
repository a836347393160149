/*
 * Wraps one Document that is read from a TIFF or PDF file at construction, and exposes page-index
 * based splitting and rotation of it. Each split or rotate call passes the wrapped document to
 * DocumentSplitter or DocumentRotator, which write a new temporary image file, and returns that
 * file. Failures are logged and rethrown as DocumentFormatterException carrying only a message, so
 * the original cause is not chained. cleanUp releases and deletes the wrapped document's own file,
 * so call it only after all splitting and rotating is done.
 */
package com.quarodex.imaging;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentFormatter {

    static Logger logger = Logger.getLogger(DocumentFormatter.class);
    
	private Document d;
	
    /**
     * Any DocumentCreationException, including an unrecognised extension, is logged and replaced,
     * so callers see only the file name in the message.
     */
    public DocumentFormatter(File f) throws DocumentFormatterException {
    	logger.debug("Creating new Document object from the file named " + f.getName());
    	try {
    		d = new Document(f);
    	} catch(DocumentCreationException e) {
    		logger.error(e.getMessage());
    		throw new DocumentFormatterException("Error when instantiating the DocumentFormatter object " +
    				"for file " + f.getName() + ".");
    	}
    }
    
    /**
     * splits holds 0-based page indexes rather than from/to pairs, and the result keeps the pages
     * in the order given. For example, {0,2} yields a two-page file made of pages 0 and 2.
     */
    public File split(int[] splits) throws DocumentFormatterException {
        logger.info("Document " + d.getFilename() + " to be split into " + splits.length + " pages.");
		try {
			Document newDocument = DocumentSplitter.createFromPages(d, splits);
			return newDocument.getFile();
		} catch (SplittingException e) {
			logger.error(e.getMessage());
	        throw new DocumentFormatterException("Error when splitting the Document " +
	        		"file " + d.getFilename() + " into " + splits.length + " pages.");
		}
    }
    
    /**
     * Each element is cast and unboxed, so a non-Integer element throws ClassCastException and a
     * null element throws NullPointerException, before any splitting starts.
     */
    public File split(List splits) throws DocumentFormatterException {
    	int[] sArray = new int[splits.size()];
    	for (int i=0; i<splits.size(); i++) sArray[i] = (Integer)splits.get(i);
    	return this.split(sArray);
    }

    /**
     * The length check rejects a mismatch only when pages is non-empty, so an empty pages array
     * passes through to the rotator whatever degrees holds.
     */
    public File rotate(int[] pages, int[] degrees) throws DocumentFormatterException {
        if(pages.length != degrees.length && pages.length != 0)
            throw new DocumentFormatterException("The number of pages to be rotated " +
                    "and the corresponding rotation must be equal");
        
		try {
			Document newDocument = DocumentRotator.rotatePages(d, pages, degrees);
			return newDocument.getFile();
		} catch (RotationException e) {
			logger.error(e.getMessage());
	        throw new DocumentFormatterException("Error when rotating the Document " +
	        		"file " + d.getFilename() + " into " + pages.length + " pages.");
		}
	}
    
    /**
     * rotation maps an Integer page index to an Integer angle, and DocumentRotator reads it in
     * ascending page order.
     */
    public File rotate(HashMap rotation) throws DocumentFormatterException {
        try {
            Document newDocument = DocumentRotator.rotatePages(d, rotation);
            return newDocument.getFile();
        } catch (RotationException e) {
        	logger.error(e.getMessage());
        	throw new DocumentFormatterException("Error when rotating the Document " +
	        		"file " + d.getFilename() + ".");
        }
    }

    /**
     * The lists are paired by position and the loop runs over pages.size(). A shorter rotation
     * list throws IndexOutOfBoundsException, and a longer one gives arrays of different length
     * that rotate(int[], int[]) rejects.
     */
    public File rotate(List pages, List rotation) throws DocumentFormatterException {
        int[] pArray = new int[pages.size()];
        int[] rArray = new int[rotation.size()];
        for(int i=0; i<pages.size(); i++)
        {
            pArray[i] = ((Integer)pages.get(i)).intValue();
            rArray[i] = ((Integer)rotation.get(i)).intValue();
        }
        return this.rotate(pArray, rArray);
    }
    
    public int getDocumentPages() {
    	return d.numberOfPages();
    }
    
    /**
     * After this call the wrapped document has no image, so a later split or rotate fails when it
     * reads the file name.
     */
    public void cleanUp() {
    	d.cleanup();
    }
}
