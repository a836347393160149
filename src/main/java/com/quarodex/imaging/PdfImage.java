/*
 * Wraps one PDF file as an ImageDocument, using Multivalent to count pages, pull embedded images
 * and render pages to bitmaps, and iText to copy chosen pages into a new PDF. The constructor
 * parses the file once into a shared document tree, which getImage re-parses and renders for each
 * page. Splitting runs from createFromSubRange to createFromIndexes, which writes the new file and
 * returns a fresh PdfImage over it. cleanup, also run from finalize, closes both Multivalent
 * readers.
 */
package com.quarodex.imaging;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import multivalent.Behavior;
import multivalent.Browser;
import multivalent.Context;
import multivalent.Multivalent;
import multivalent.Node;
import multivalent.ParseException;
import multivalent.node.Root;
import multivalent.std.adaptor.pdf.Dict;
import multivalent.std.adaptor.pdf.IRef;
import multivalent.std.adaptor.pdf.Images;
import multivalent.std.adaptor.pdf.PDF;
import multivalent.std.adaptor.pdf.PDFReader;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Extracts the images from PDFs, using the Multivalent library. If the
 * embedded images cannot be extracted, it resorts to rendering the whole page.
 */
public class PdfImage implements ImageDocument {

    static Logger logger = Logger.getLogger(PdfImage.class);

    PDFReader pdfReader;
    PDF pdf;
    Browser br;
    /**
     * Multivalent document tree reused by every getImage call; it is cleared after the
     * constructor's parse and after each render.
     */
    multivalent.Document doc;
    Root root;
    File file;
    int numPages; // Number of pages.

    public PdfImage(File pdfFile) throws IOException, ParseException, Exception {
        logger.debug("Creating PDF document.");

        file = pdfFile;
        pdfReader = new PDFReader(file);

        logger.debug("1");

        numPages = pdfReader.getPageCnt();
        logger.debug("1");
        br = Multivalent.getInstance().getBrowser("fake");
        logger.debug("1");
        pdf = (PDF) Behavior.getInstance("AdobePDF", "AdobePDF", null, null, null);
        logger.debug("1");
        pdf.setFile(file);
        logger.debug("1");
        root = br.getRoot();
        logger.debug("1");
        doc = new multivalent.Document("doc", null, root);
        logger.debug("1");
        pdf.docURI = file.toURI();
        logger.debug("1");
        pdf.parse(doc);
        logger.debug("1");
        doc.clear();

        logger.debug("Created PDF document.[" + numPages + "]");
    }

    public ImageDocument createFromSubRange(int from, int to) throws SplittingException {
        try {
            // The temporary file goes in the source file's directory, its name built from
            // splitdoc_, a generated part and the source file name.
            return createFromSubRange(from, to, File.createTempFile("splitdoc_", file.getName(), file.getParentFile()));
        } catch (SplittingException e) {
            throw e;
        } catch (IOException e) {
            throw new SplittingException(e);
        }
    }

    public ImageDocument createFromSubRange(int from, int to, File newFile) throws SplittingException {
        try {
            // Convert into an array of numbers.
            int[] range = new int[to - from + 1];
            // Expands an inclusive, zero-based range: from=2, to=4 gives {2,3,4}, which become PDF
            // pages 3 to 5. Passing to equal to from-1 gives an empty array, which
            // createFromIndexes rejects.
            for (int i = 0; i < range.length; i++) {
                range[i] = from + i;
            }
            return createFromIndexes(range, newFile);
        } catch (Exception e) {
            throw new SplittingException(e);
        }
    }

    public ImageDocument createFromIndexes(int[] range, File newFile) throws SplittingException {
        FileOutputStream fos = null;
        try {
            if (range.length < 1) {
                throw new SplittingException("No pages specified in range.");
            }

            // The whole source file is read into memory and the iText reader is built from those
            // bytes.
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            fis.read(bytes);
            fis.close();

            // Create a reader and a document.
            PdfReader reader = new PdfReader(bytes);
            fos = new FileOutputStream(newFile);
            // The document starts with the first requested page's size; inside the loop each page
            // sets its size before newPage, since a new size applies to the next page created, so
            // mixed page sizes are kept.
            com.lowagie.text.Document doc = new com.lowagie.text.Document(reader.getPageSizeWithRotation(range[0] + 1));
            PdfWriter writer = PdfWriter.getInstance(doc, fos);
            doc.open();

            // Copy content over, one page at a time, taking rotation into account.
            PdfContentByte cb = writer.getDirectContent();
            for (int i = 0; i < range.length; i++) {
                // Indexes are zero-based; iText numbers pages from 1.
                int currentIndex = range[i] + 1;
                doc.setPageSize(reader.getPageSizeWithRotation(currentIndex));
                doc.newPage();
                PdfImportedPage page = writer.getImportedPage(reader, currentIndex);
                int rotation = reader.getPageRotation(currentIndex);
                if (rotation == 90 || rotation == 270) {
                    // The matrix (0,-1,1,0,0,h) maps a point (x,y) to (y,h-x), turning the
                    // imported page a quarter turn and shifting it up by h, the rotated page
                    // height; with h=612 the imported origin lands at (0,612).
                    cb.addTemplate(page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(currentIndex).height());
                } else {
                    // Otherwise the page is placed with the identity matrix, unchanged in position
                    // and angle.
                    cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
                }
            }

            // Tidy up.
            doc.close();
            
            try {
                fos.close();
            } catch (IOException ie) {
            }

            // The returned object reopens the written file with Multivalent, so an unreadable
            // result surfaces here as a SplittingException.
            return new PdfImage(newFile);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the output stream is closed, if it was opened, and the error wrapped;
            // newFile may be left partly written.
            try {
                if (fos != null) fos.close();
            } catch (IOException ie) {
            }
            throw new SplittingException(e);
        }
    }

    /**
     * Takes a zero-based page; if reading embedded images throws, it renders the whole page and
     * returns it as a one-element list. A page with no XObject dictionary returns an empty list
     * without falling back.
     */
    public List extractImagesFromPage(int page) throws IOException, ParseException {
        try {
            // Attempt to extract any images on the page.
            return _extractImagesFromPage(page);
        } catch (Exception e) {
            logger.info("Failed to extract images from PDF, will render by page instead (less efficient).");
            List list = new LinkedList();
            list.add(this.getImage(page+1));
            return list;
        }
    }

    private List _extractImagesFromPage(int page) throws IOException, ParseException {
        // Multivalent page numbers start at 1.
        page = page+1;

        LinkedList pageImages = new LinkedList();

        Dict pageDict = pdfReader.getPage(page);
        Dict pageDictResources = (Dict) pdfReader.getObject(pageDict.get("Resources"));
        Object xObject = pdfReader.getObject(pageDictResources.get("XObject"));
        // Only a dictionary of XObjects is scanned, and of its values only indirect references are
        // decoded; anything else is skipped.
        if (xObject instanceof Dict) {
            Iterator iter = ((Dict) xObject).values().iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                if (o instanceof IRef) {
                    IRef iref = (IRef) o;
                    Dict dict = (Dict) pdfReader.getObject(o);
                    InputStream in = pdfReader.getInputStream(iref);
                    BufferedImage bim = Images.createImage(dict, in, Color.WHITE, pdfReader);

                    // This FINALLY FORCES IT TO BINARY.
                    int[] palette = {0xFFFFFF, 0};
                    // Rewraps the same raster under a two-entry palette, index 0 white and index 1
                    // black, so each sample reads as one of two colours; no pixel data is copied.
                    bim = new BufferedImage(new IndexColorModel(8, 2, palette, 0, false, -1, 0),
                            bim.getRaster(), bim.isAlphaPremultiplied(), new Hashtable());

                    pageImages.add(bim);
                }
            }
        }

        return pageImages;
    }

    /**
     * Renders the one-based page to greyscale: sets the page attribute, re-parses into the shared
     * tree, formats it, sizes the image from the top node's bounding box and paints the node. A
     * parse failure is only logged, so painting still goes ahead.
     */
    public BufferedImage getImage(int page) {
        // Store the right page.
        doc.putAttr("page", Integer.toString(page));

        try {
            pdf.parse(doc);
        } catch (Exception e) {
            logger.error("An exception occurred whilst trying to parse the PDF: ", e);
        }

        BufferedImage img = null;
        int w = -1, h = -1;
        Node top = doc.childAt(0);
        if (w == -1) {
            doc.formatBeforeAfter(200, 200, null); // do full formatting
            w = top.bbox.width;
            h = top.bbox.height;
        }

        // create BufferedImage without alpha
        img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);

        Graphics2D g = img.createGraphics();
        g.setClip(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        Context cx = doc.getStyleSheet().getContext(g, Toolkit.getDefaultToolkit(), null);
        top.paintBeforeAfter(g.getClipBounds(), cx);
        // Emptying the tree after painting leaves it ready for the next page's parse.
        doc.removeAllChildren();
        cx.reset();

        // Clean up graphic stuff
        g.dispose();
        return img;
    }

    public void setBuffering(int buffering) {
    }

    /**
     * Closes the Multivalent reader used for images and the one held by the PDF behaviour; any
     * error is caught, so a second call, as from finalize, does not throw.
     */
    public void cleanup() {
        try {
            // Close PDF reader
            pdfReader.close();
            pdf.getReader().close();
        } catch (Exception e) {
            // Ignore, we are closing anyway.
        }
    }

    protected void finalize() throws Throwable {
        this.cleanup();
        super.finalize();
    }

    public File getFile() {
        return file;
    }

    public int getNumPages() {
        return numPages;
    }

    public ImageDocument rotate(int[] indexes, int[] degrees, File newFile) throws RotationException {
        throw new RotationException("Rotation is not yet supported for PDF Documents - " + this.getFile().getName());
    }

    /**
     * Manual check: renders page 1 of a sample file through both ImageConversion.readPDFPage and
     * getImage into two PNG files, listing ImageIO writer formats and timing the work.
     */
    public static void main(String[] args) {
        try {
            BasicConfigurator.configure();
            PdfImage pdf = new PdfImage(new File("test-images/Comm_barcode.pdf"));
            System.out.println("Old PDF has " + pdf.numPages + " pages");

            long start = System.currentTimeMillis();
            String[] readers = ImageIO.getWriterFormatNames();
            for (int i = 0; i < readers.length; i++) {
                System.out.println("Have writer for " + readers[i]);
            }

            ImageIO.write(ImageConversion.readPDFPage(new File("test-images/Comm_barcode.pdf"), 1), "PNG", new File("test1.PNG"));
            logger.info("Written page.");

            ImageIO.write(pdf.getImage(1), "PNG", new File("test2.PNG"));

            logger.info("Took " + (System.currentTimeMillis() - start) + "ms");
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
