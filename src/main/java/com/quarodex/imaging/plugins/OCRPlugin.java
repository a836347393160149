package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.config.OCRPluginConfig;
import com.quarodex.imaging.util.Arithmetic;

import java.util.List;

/**
 * The base class for extending the applications ability to detect text and
 * barcodes.
 * 
 */
public abstract class OCRPlugin {

    protected List zones;
    /**
     * foundBarcode and foundText write into this document, so a subclass must set it before any
     * detection reports results.
     */
    protected Document document;
    // This stores the number of pages that have passed before the current PDF
    // 'page'; it is added to the page number passed to foundText.
    protected int pageOffset = 0;

    /**
     * This method is the main worker method for a plugin. All implementation
     * detail on what should be done with the Document model is exposed at this
     * level. The actual implementation however can hide the associated details
     * relating to that processing.
     * 
     * @param doc
     *            the abstract document model to be processed
     * @throws ImagePluginException
     *             so much can go wrong
     */
    abstract public void processDocument(Document doc) throws ImagePluginException;

    /**
     * This method is called on startup. Plugins should perform any OCR
     * or Barcode library initialisation.
     * 
     * @param config
     * @throws ImagePluginException
     */
    abstract public void init(OCRPluginConfig config) throws ImagePluginException;

    /**
     * Helper method to calculate the pixel reference
     * 
     * @param expression
     *            the input string
     * @param pageWidth
     *            the width of the page
     * @param pageHeight
     *            the height of the page
     * @return the actual pixel value
     * @throws Exception
     */
    protected double getPixel(final String expression, int pageWidth, int pageHeight) throws Exception {
        String localExpr = expression;

        // The $ is escaped because replaceAll treats its first argument as a regular expression.
        // With width 1700, "$WIDTH/2" is passed on as "1700/2".
        localExpr = localExpr.replaceAll("\\$WIDTH", String.valueOf(pageWidth));
        localExpr = localExpr.replaceAll("\\$HEIGHT", String.valueOf(pageHeight));
        double pixelCoord = Arithmetic.process(localExpr);

        return pixelCoord;
    }

    /**
     * Inject the barcode into the correct page in the document
     * 
     * @param barcodeValue
     *            the value of the barcode
     * @param pageIndex
     *            the page reference
     */
    public void foundBarcode(String barcodeValue, int pageIndex) {
        // pageIndex is 1-based. Missing pages are appended first, so with 2 pages and pageIndex 5,
        // three pages are added. Any failure is printed and swallowed. pageOffset is not applied
        // here.
        try {
            if (document.numberOfPages() < pageIndex) {
                int numpages = pageIndex - document.numberOfPages();
                for (int i = 0; i < numpages; i++)
                    document.addPage();
            }
            document.getPage(pageIndex - 1).addBarcode(barcodeValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inject full text search data into the document
     * 
     * @param text
     *            the actual text value
     * @param pageIndex
     *            the page reference
     */
    public void foundText(String text, int pageIndex) {

        // With pageOffset 2 and pageIndex 1, the text goes to the third page, getPage(2). Unlike
        // in foundBarcode, exceptions reach the caller.
        pageIndex += pageOffset;

        if (document.numberOfPages() < pageIndex) {
            int numpages = pageIndex - document.numberOfPages();
            for (int i = 0; i < numpages; i++)
                document.addPage();
        }
        document.getPage(pageIndex - 1).addFullText(text);
    }
}
