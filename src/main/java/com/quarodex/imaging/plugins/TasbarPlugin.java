/*
 * Reads barcodes with the TasBar library and records each value on the matching page of a
 * Document. init must run first: it builds the shared ReadOptions, moving four known keys into
 * xOptions and setting the remaining keys as public ReadOptions fields by reflection.
 * processDocument then scans TIFF pages zone by zone and PDF pages image by image, creating a new
 * BarReader for each image and adding found values with Page.addBarcode. Documents that are
 * neither TIFF nor PDF get no barcodes.
 */
package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.ImageDocument;
import com.quarodex.imaging.Page;
import com.quarodex.imaging.PdfImage;
import com.quarodex.imaging.TiffImage;
import com.quarodex.imaging.config.OCRPluginConfig;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import tasman.bars.BarCode;
import tasman.bars.BarReader;
import tasman.bars.ReadOptions;

/**
 * This is the plugin object for the TasBar barcode reader library.
 * 
 */
public class TasbarPlugin extends OCRPlugin {

    static Logger logger = Logger.getLogger(TasbarPlugin.class);
    /**
     * Filled once by init and reused for every read of every document.
     */
    ReadOptions options;
    // a zone is defined by four position values representing an upper, left, lower
    // and right position to use. All the positions can use a simple
    // arithmetic expression to refer to the dimensions of the page image.
    List<String[]> zones;
    OCRPluginConfig config;

    public TasbarPlugin() {
        options = new ReadOptions();
    }

    public void init(OCRPluginConfig config) throws ImagePluginException {
        this.config = config;
        // The raw List is taken as String[] entries without a check, so a different element type
        // fails only when a zone is read in processDocument.
        this.zones = config.getZones();
        // Both reading directions are turned on before the option map is applied, so a readEast or
        // readWest entry in the map can still override them.
        options.readEast = true;
        options.readWest = true;

        // Requires a non-null map with String keys and values; it is the config's own map, so the
        // removals below change the stored config too.
        Map configOptions = config.getAdditionalOptions();
        Properties xOptions = new Properties();
        // These options are passed to the reader as xOptions rather than fields
        if (configOptions.get("smallQuietZone") != null) {
            // Any value other than exactly "true" is stored as "false"; "TRUE" or "yes" both
            // become "false".
            xOptions.put("smallQuietZone", (((String) configOptions.get("smallQuietZone")).equals("true") ? "true"
                    : "false"));
            // Removed so the reflection loop below does not look for a ReadOptions field with this
            // name.
            configOptions.remove("smallQuietZone");
        }
        if (configOptions.get("tinyQuietZone") != null) {
            xOptions.put("tinyQuietZone", (((String) configOptions.get("tinyQuietZone")).equals("true") ? "true"
                    : "false"));
            configOptions.remove("tinyQuietZone");
        }
        if (configOptions.get("code39NoGuard") != null) {
            xOptions.put("code39NoGuard", (((String) configOptions.get("code39NoGuard")).equals("true") ? "true"
                    : "false"));
            configOptions.remove("code39NoGuard");
        }
        if (configOptions.get("code39NoGuardFFNX") != null) {
            xOptions.put("code39NoGuardFFNX", (((String) configOptions.get("code39NoGuardFFNX")).equals("true") ? "true"
                    : "false"));
            configOptions.remove("code39NoGuardFFNX");
        }
        // xOptions is only replaced when at least one of the four keys was present; otherwise
        // ReadOptions keeps its own value.
        if (xOptions.size() > 0) {
            options.xOptions = xOptions;
            logger.debug("Tasbar init: Set xOptions = " + xOptions);
        }
        // Remaining options are set by reflection on the public ReadOptions fields
        Iterator keyIter = configOptions.keySet().iterator();
        try {
            while (keyIter.hasNext()) {
                String fieldName = (String) keyIter.next();
                String fieldValue = (String) configOptions.get(fieldName);
                // getField finds only public fields, including inherited ones, and throws
                // NoSuchFieldException rather than returning null, so an unknown key ends init
                // with an ImagePluginException.
                Field field = options.getClass().getField(fieldName);
                if (field != null) {
                    String type = field.getType().getName();
                    // Only boolean and int fields are set; a field of any other type is logged as
                    // set but keeps its value. Boolean.valueOf gives true only for "true" in any
                    // letter case, and Integer.valueOf fails on a non-number, which aborts init.
                    if (type.equals("boolean")) {
                        field.setBoolean(options, Boolean.valueOf(fieldValue));
                    }
                    if (type.equals("int")) {
                        field.setInt(options, Integer.valueOf(fieldValue));
                    }
                    logger.debug("Tasbar init: " + fieldName + " of type " + type + " set to " + fieldValue);
                }
            }
        } catch (Exception e) {
            logger.error("Could not initialise TasBar plugin: ", e);
            throw new ImagePluginException("Problem initialising plugin.");
        }
    }

    public void processDocument(Document doc) throws ImagePluginException {

        int top = 0, left = 0, bottom = 0, right = 0;

        try {
            // Only PDF and TIFF documents are processed; other types are ignored.
            ImageDocument imageDocument = doc.getImageDocument();
            if (imageDocument instanceof TiffImage) {
                // Processing a TIFF
                // We run through each of the zones defined on the plugin
                // object and execute the Tas Bar barcode reader
                // on the sub-image defined by each zone.
                TiffImage tiffImageDocument = ((TiffImage) imageDocument);
                int numPages = tiffImageDocument.getNumPages();
                logger.info("Processing TIFF document " + tiffImageDocument.getFile().getName() + " which has " + numPages + " pages.");
                for (int i = 0; i < numPages; i++) {
                    Date t1 = new Date();
                    // Zones are measured against the width and height of this image, not of the
                    // stored page.
                    BufferedImage bim = tiffImageDocument.getSquareResolutionImage(i);
                    int bimWidth = bim.getWidth();
                    int bimHeight = bim.getHeight();
                    logger.debug("Processing page " + (i + 1) + " [" + bimWidth + ", " + bimHeight + "]");
                    Page page = doc.getPage(i);
                    for (int j = 0; j < zones.size(); j++) {
                        String zone[] = zones.get(j);
                        // getPixel puts the image size in place of $WIDTH and $HEIGHT before
                        // evaluating; for a 1700x2200 image the zone {"0", "0", "$HEIGHT",
                        // "$WIDTH"} gives top 0, left 0, bottom 2200 and right 1700, the whole
                        // page. Results are truncated to int.
                        top = (int) getPixel(zone[0], bimWidth, bimHeight);
                        left = (int) getPixel(zone[1], bimWidth, bimHeight);
                        bottom = (int) getPixel(zone[2], bimWidth, bimHeight);
                        right = (int) getPixel(zone[3], bimWidth, bimHeight);
                        logger.debug("Zone [x,y,w,h]=[" + top + ", " + left + ", " + (right - left) + ", " + (bottom - top) + "]");

                        long start = System.currentTimeMillis();

                        // x is left, y is top, the width is right minus left and the height is
                        // bottom minus top; a zone reaching outside the image makes getSubimage
                        // throw, which ends the whole document.
                        BufferedImage subImage = bim.getSubimage(left, top, (right - left), (bottom - top));
                        logger.debug(subImage);
                        logger.debug("Creation of sub image for zone took " + (System.currentTimeMillis() - start) + "ms");
                        if (subImage == null) {
                            throw new ImagePluginException("SubImage was returned as null.");
                        }
                        BarReader reader = new BarReader(subImage);

                        BarCode[] barcodes = reader.readBars(options);
                        for (int k = 0; k < barcodes.length; k++) {
                            // Values go straight onto the Page, so pageOffset and foundBarcode
                            // play no part; one zone can add several barcodes, and overlapping
                            // zones can add the same value twice.
                            page.addBarcode(barcodes[k].getString());
                            logger.info("Barcode detected on page " + (i + 1) + ": " + barcodes[k].getString());
                        }
                    }

                    Date t2 = new Date();
                    logger.debug("Page " + (i + 1) + " processed in " + (t2.getTime() - t1.getTime()) + "ms");
                }
            } else if (imageDocument instanceof PdfImage) {
                // Processing a PDF
            	PdfImage pdfImageDocument = ((PdfImage) imageDocument);
                int numPages = pdfImageDocument.getNumPages();
                logger.info("Processing PDF document, ignoring zoning information, " + pdfImageDocument.getFile().getName() + " which has " + numPages + " pages.");
                for (int i = 0; i < numPages; i++) {
                    Date t1 = new Date();
                    Page currentPage = doc.getPage(i);
                    logger.debug("Processing page " + (i+1));
                    // Each embedded image is read whole, so a page with no images adds nothing.
                    List imgList = pdfImageDocument.extractImagesFromPage(i);
                    Iterator imagesIter = imgList.iterator();

                    BufferedImage bim;
                    // Zones are ignored for PDF; each extracted image is
                    // scanned as a whole by the Tas Bar reader.
                    while (imagesIter.hasNext()) {
                        bim = (BufferedImage) imagesIter.next();
                        BarReader reader = new BarReader(bim);
                        BarCode[] barcodes = reader.readBars(options);
                        for (int k = 0; k < barcodes.length; k++) {
                            currentPage.addBarcode(barcodes[k].getString());
                            logger.info("Barcode detected on page +" + (i + 1) + ": " + barcodes[k].getString());
                        }
                    }

                    Date t2 = new Date();
                    logger.debug("Page " + (i + 1) + " processed in " + (t2.getTime() - t1.getTime()) + "ms");
                }

                logger.debug("Processed " + numPages + " images");

            }

        } catch (Exception e) {
            // A failure in either branch stops processing there; barcodes already added to pages
            // stay on them.
            throw new ImagePluginException("Tasbar Plugin raised an exception: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
    }
}
