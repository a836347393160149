package com.quarodex.imaging;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * The standard Document class. This class defines an object that represents
 * a document such as a bank letter or invoice. A Document typically has one or
 * more pages (see Page class) and is file-backed, i.e. there is an underlying file
 * resource associated with a Document object from which OCR/barcode may be
 * extracted later.
 */
public class Document implements Cloneable
{
	/**
	 * This is a shallow copy. The copy shares the page list, property bag and image document until
	 * setPages and setImageDocument replace them, as the split and rotate methods do.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	protected List pages;
	/**
	 * Set from the image page count at construction and after a split or rotate. numberOfPages()
	 * counts the page list instead, so addPage changes only that count.
	 */
	protected int numberOfPages;
	protected String outboundClass = "default";
	protected ImageDocument imageDocument;
	static Logger logger = Logger.getLogger(Document.class);

	protected HashMap propertyBag;

	/**
	 * Constructs a Document object from the named tiff or pdf file.
	 * @param filename
	 * @throws DocumentCreationException
	 */
	public Document(String filename) throws DocumentCreationException
	{
		this(new File(filename));
	}

	/**
	 * Constructs a Document object for a tiff or pdf file.
	 * @param file
	 * @throws DocumentCreationException
	 */
	public Document(File file) throws DocumentCreationException
	{
		try {
			String filename = file.getName();
			// The extension is whatever follows the last dot. A name with no dot is taken whole,
			// so "scan" gives "scan" and is rejected as an unrecognised type.
			String extension = filename.substring(filename.lastIndexOf('.') + 1);
			if("tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension)) {
				this.imageDocument = new TiffImage(file);
			} else if ("pdf".equalsIgnoreCase(extension)) {
				this.imageDocument = new PdfImage(file);
			} else {
				throw new DocumentCreationException("Unrecognised filetype");
			}
			// One empty Page per image page, so a Page index matches an image page index.
			pages = new LinkedList();
			numberOfPages = this.imageDocument.getNumPages();
			for (int i = 0; i < numberOfPages; i++) {
				pages.add(new Page());
			}
		} 
		catch(DocumentCreationException e) {
			// Rethrown as-is so the unrecognised-type error is not wrapped again as "unexpected".
			throw e;
		}
		catch(Exception e) {
			throw new DocumentCreationException("An unexpected error occurred.", e);
		}
	}

	/**
	 * Constructs an empty Document with no backing image.
	 * @param debug
	 */
	public Document(boolean debug) {
		pages = new LinkedList();
	}

	/**
	 * Private constructor where default constructor is not desired.
	 * The private keyword is deliberate.
	 */
	@SuppressWarnings("unused")
    private Document() {
		pages = new LinkedList();
	}

	/**
	 * Outputs the Document in XML format. Default format is to write
	 * out a compact document but if the logging level is set at debug
	 * or lower a pretty printed document will be written out.
	 * @return
	 */
	public String asXml()
	{
		org.dom4j.Document doc = generateDom4jDocument();
		if(doc == null) return null;
		OutputFormat outformat;
		// Debug logging switches the output to pretty-printed XML.
		if (logger.isDebugEnabled()) {
			outformat = OutputFormat.createPrettyPrint();
		} else {
			outformat = OutputFormat.createCompactFormat();
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			XMLWriter writer = new XMLWriter(os, outformat);
			writer.write(doc);
			writer.flush();
		} catch (UnsupportedEncodingException e) {
			logger.error("Error occurred whilst generating XML descriptor", e);
			e.printStackTrace();
		} catch (IOException e) {
			logger.error("Error occurred whilst generating XML descriptor", e);
			e.printStackTrace();
		}
		// The bytes are UTF-8, the format's encoding, whatever the platform's charset.
		return os.toString(java.nio.charset.StandardCharsets.UTF_8);
	}
   
	/**
	 * Returns null if the dom4j to W3C conversion fails.
	 */
	public org.w3c.dom.Document generateDomDocument()
	{
		org.dom4j.Document doc = generateDom4jDocument();
		DOMWriter xmlWriter = new DOMWriter();
		try {  
			return xmlWriter.write(doc);
		}
		catch (DocumentException e) {
			logger.error("Failed to generate org.w3c.dom.Document from dom4j.", e);
			return null;
		}
	}
    
	/**
	 * Convenience method to format the document and store as a dom4j object until it
	 * is required.
	 * @return
	 */
	protected org.dom4j.Document generateDom4jDocument()
	{
		org.dom4j.Document doc = DocumentFactory.getInstance().createDocument();
		Element e;
		Element root = doc.addElement("document");
		Page page;
		Element pageElement;
		Iterator pageIter = pages.iterator();
		while(pageIter.hasNext()) {
			page = (Page)pageIter.next();
			
			if(page.isCoverPage()) {
				pageElement = root.addElement("coverpage");
			} else {
				pageElement = root.addElement("page");
			}
			
			if(page.hasFullText()) {
				e = pageElement.addElement("text");
				e.addText(page.getFullText());
			}
			Iterator barcodeIter = page.getBarcodes().iterator();
			while(barcodeIter.hasNext()) {
				e = pageElement.addElement("barcode");
				e.addText((String)barcodeIter.next());
			}
		}
		return doc;
	}

	/**
	 * Adds a page to the document.
	 * @return A reference to the page that was just added
	 */
	public Page addPage()
	{
		pages.add(new Page());
		// add appends, so the last element is the page just created.
		return (Page)pages.get(pages.size() - 1);
	}

	/**
	 * Returns the specified page.
	 * @return A page object
	 * @param n The index of the page in the document.
	 * @throw IndexOutOfBoundsException if the page doesn't exist.
	 */
	public Page getPage(int n) throws IndexOutOfBoundsException
	{
		return (Page)pages.get(n);
	}

	/**
	 * Returns the list of pages.
	 * @return A List containing the pages of the Document.
	 */
	public List getPages() 
	{
		// This is the live list, so changes to it change the Document.
		return pages; 
	}

	/**
	 * Returns a list of pages as a sublist. Uses the subList
	 * method of the java.util.List class. Both indexes specified
	 * here are inclusive, so use 1 and 4 to select pages 1,2,3 and 4.
	 * @param n
	 * @param m
	 * @return Sublist containing the specified pages.
	 * @throw IndexOutOfBoundsException if a requested page doesn't exist
	 */
	public List getPages(int n, int m) throws IndexOutOfBoundsException
	{
		// subList's end is exclusive, hence m + 1. getPages(1, 4) returns indexes 1 to 4, four
		// pages, as a view backed by the page list.
		return pages.subList(n, m + 1);
	}

	/**
	 * Returns a sublist indexed by the specified values in range.
	 * @param range
	 * @return
	 * @throws IndexOutOfBoundsException
	 */
	public List getPages(int [] range) throws IndexOutOfBoundsException
	{
		// Keeps the order and any repeats in range. The entries are the same Page objects held by
		// this Document.
		List newPages = new LinkedList();
		for(int i = 0; i < range.length; i++) {
			newPages.add(this.getPage(range[i]));
		}
		return newPages;
	}

	/**
	 * Sets the list of pages representing the document. Typically this
	 * would be used when manipulating an existing document, e.g. splitting.
	 * @param pages A list of pages that are to be now associated with the Document.
	 */
	protected void setPages(List pages) { this.pages = pages; }

	/**
	 * Returns the number of pages in the Document.
	 * @return The number of pages in the Document.
	 */
	public int numberOfPages()
	{
		return pages.size();
	}

	/**
	 * Returns the image file associated with the Document
	 * @return File object handle for the image file associated
	 * with this Document.
	 */
	public File getFile()
	{
		return imageDocument.getFile();
	}

	/**
	 * Returns the filename associated with this Document.
	 * @return
	 */
	public String getFilename()
	{
		return imageDocument.getFile().getName();
	}

	public String getImagePath() {
		return imageDocument.getFile().getPath();
	}

	protected Document createDocumentFromPageRange(int from, int to, String processingDir) throws SplittingException
	{
		// from is zero-based and to is inclusive. from=2, to=4 gives range {2,3,4}.
		if(from < 0 || to < from || (to - from + 1) < 1) {
			throw new SplittingException("Invalid page range specified [" +
											from + "," + to + "]");
		}
		int[] range = new int[to - from + 1];
		for(int i = 0; i + from <= to; i++) {
			range[i] = i + from;
		}
		logger.debug("creating new document over range " + from + " -> " + to + " = " + (to - from + 1) + " page(s)");
		return createDocumentFromIndexes(range, processingDir);
	}

	protected Document createDocumentFromIndexes(int[] indexes, String processingDir) throws SplittingException {
		try {
			Document doc = (Document)this.clone();
			// The clone gets its own list of the selected pages, so the source keeps its full page
			// list.
			doc.setPages(this.getPages(indexes));
			File processingDirFile = null;
			if(processingDir != null) {
				processingDirFile = new File(processingDir);
			}
			// The original filename is used as the suffix so the extension survives, e.g.
			// scrittura_splitdoc_<random>invoice.tif. A null processingDir means the default temp
			// directory.
			File newFile = File.createTempFile("scrittura_splitdoc_", this.getFilename(), processingDirFile);
			doc.setImageDocument(this.imageDocument.createFromIndexes(indexes, newFile));
			// The count is taken from the new image, not from the source.
			doc.numberOfPages = doc.getImageDocument().getNumPages(); 
			return doc;
		} catch(Exception e) {
			logger.warn("Exception occured whilst trying to split document " + e.getMessage());
			throw new SplittingException(e);
		}
	}

	protected Document rotateDocumentFromIndexes(int[] indexes,int[] degrees, String processingDir) throws RotationException {
		try {
			Document doc = (Document)this.clone();
			doc.setPages(this.getPages(indexes));
			File processingDirFile = null;
			if(processingDir != null) {
				processingDirFile = new File(processingDir);
			}
			File newFile = File.createTempFile("scrittura_rotate_", this.getFilename(), processingDirFile);
			doc.setImageDocument(this.imageDocument.rotate(indexes, degrees, newFile));
			doc.numberOfPages = doc.getImageDocument().getNumPages(); 
			return doc;
		} catch(Exception e) {
			logger.warn("Exception occured whilst trying to rotate document " + e.getMessage());
			throw new RotationException(e);
		}
	}

	protected Document rotateDocumentFromPageRange(int from, int to, int angle, String processingDir) throws RotationException
	{
		if(from < 0 || to < from || (to - from + 1) < 1) {
			throw new RotationException("Invalid page range specified [" + from + "," + to + "]");
		}
		int[] range = new int[to - from + 1];
		// Every page in the range gets the same angle.
		int[] degrees = new int[to - from + 1];
		for(int i = 0; i + from <= to; i++) {
			range[i] = i + from;
			degrees[i] = angle;
		}
		logger.debug("creating new document over range " + from + " -> " + to + " = " + (to - from + 1) + " page(s) with angle of " + angle);
		return rotateDocumentFromIndexes(range, degrees, processingDir);
	}

	public BufferedImage getBufferedImage(int page) throws Exception
	{
		return imageDocument.getImage(page);
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		try {
			// If asXml throws, the image details part is still returned.
			str = "Image details: " + imageDocument + ", ";
			str += "XML: " + asXml(); 
		} catch(Exception e) {
			logger.warn("Exception raised in toString() method: ", e);
		}
		return str;
	}

	/**
	 * Needs at least two pages so that an image remains after dropping the first. Page 0 stays in
	 * the page list, marked as a cover page.
	 */
	public void setCoverPage() throws Exception {
		if(this.pages.size() < 2) {
			throw new Exception("Cannot split remove coverpage if less than 2 pages in document");
		}
		this.getPage(0).setCoverPage(true);
		// The old File is kept before the swap so it can still be deleted afterwards.
		File file = this.imageDocument.getFile();
		// The new image is built before cleaning up the old one, because it is read from the old
		// one.
		ImageDocument tempImageDocument = this.imageDocument.createFromSubRange(1, this.pages.size() - 1);
		this.imageDocument.cleanup();
		this.imageDocument = tempImageDocument;
		logger.debug("Removing old image file success = " + file.delete());
	}

	/**
	 * Deletes the backing file, falling back to deleteOnExit if deletion fails. Afterwards the
	 * image document and property bag are null, so the file accessors cannot be used.
	 */
	protected void cleanup() {
		if(this.imageDocument != null) {
			if(this.imageDocument.getFile() != null && this.imageDocument.getFile().exists()) {
				this.imageDocument.cleanup();
				boolean success = this.imageDocument.getFile().delete();
				logger.info("Pre-finalisation of object: removing file " + this.imageDocument.getFile().getName()
						+ " success=" + success);
				if(!success)
					this.imageDocument.getFile().deleteOnExit();
			}
		}
		this.imageDocument = null;
		this.propertyBag = null;
	}

	/**
	 * Deletes nothing: the file may still be in use after this Document is collected, as the file
	 * that DocumentFormatter returns, or as the source that a clone shares. cleanup() deletes it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public ImageDocument getImageDocument() {
		return imageDocument;
	}

	public void setImageDocument(ImageDocument imageDocument) {
		this.imageDocument = imageDocument;
	}

	public String getOutboundClass() {
		return outboundClass;
	}

	public void setOutboundClass(String outboundClass) {
		this.outboundClass = outboundClass;
	}

	/**
	 * The map itself is returned. It is null until set, and again after cleanup.
	 */
	public HashMap getPropertyBag()
	{
		return this.propertyBag;
	}
	
	public void setPropertyBag(HashMap propertyBag) {
		this.propertyBag = propertyBag;
	}
   
}
