package com.quarodex.imaging.util;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;

import multivalent.Behavior;
import multivalent.Browser;
import multivalent.Context;
import multivalent.Multivalent;
import multivalent.Node;
import multivalent.node.Root;
import multivalent.std.adaptor.pdf.Dict;
import multivalent.std.adaptor.pdf.IRef;
import multivalent.std.adaptor.pdf.Images;
import multivalent.std.adaptor.pdf.PDF;
import multivalent.std.adaptor.pdf.PDFReader;

/**
 *    Class holds various methods to convert pdf and tiff files to a list of BufferedImages
 *     and vice versa.
 */
public class ImageConversion {

    static public final int FORMAT_UNKNOWN = -1;
    static public final int FORMAT_PDF = 0;
    static public final int FORMAT_TIF = 1;

    /**
     * Method to convert an image file to a list of BufferedImages
     *
     * @param file       File, the image file
     * @param filetype     int, what type of file we are reading here?
     * @return BufferedImage[], A list of java object representing each page in the file in the order encountered
     */
    public static BufferedImage [] convertToBufferedImageList(File file, int filetype) throws Exception {
        BufferedImage [] bim = new BufferedImage[numberOfPagesInImage(file, filetype)];
        for (int i=0; i<bim.length; i++) {
            bim[i] = convertToBufferedImagePage(file, filetype, i);
        }
        return bim;
    }

    /**
     *   delegates
     */
    public static BufferedImage [] convertToBufferedImageList(String filename, int filetype) throws Exception {
        return convertToBufferedImageList(new File(filename), filetype);
    }

    public static BufferedImage convertToBufferedImagePage(File file, int format, int page) throws Exception {

        if(format == FORMAT_TIF) {
            return readTiffPage(file, page);
        }
        else if(format == FORMAT_PDF) {
            return readPDFPage(file, page+1);
        }
        else {
            throw new Exception("Filetype was not recognised: " + format);
        }

    }

    /**
     *  Converts a buffered image array and writes it to file in the supplied format
     *
     * @param bim    BufferedImage[] a list of image pages to write
     * @param format int  what file format to write image in
     * @param file   File we are to write to
     */
    public static void convertToFile(BufferedImage [] bim, int format, File file) throws  Exception {
        if(format == FORMAT_TIF) {
            writeTiff(bim, file);
        }
        else if(format == FORMAT_PDF) {
            writeBinaryPDF(bim, file, PageSize.A4);
        }
        else {
            throw new Exception("File format "+format+"not supported");
        }
    }

    public static void writeSingleImage(BufferedImage bim, File file, String format) throws  IOException {
        ImageIO.write(bim, format, file);
    }

    public static void writeTiff(BufferedImage [] bim, File file) throws Exception  {
        OutputStream out = new FileOutputStream(file);
        try {
            TIFFEncodeParam param = new TIFFEncodeParam();
            ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", out, param);
            // the first image is encoded directly, the rest are passed as extra pages
            Iterator iter = Arrays.asList(bim).iterator();
            iter.next();
            param.setExtraImages(iter);
            encoder.encode(bim[0]);
        } finally {
            out.close();
        }
    }

    /**
     *  @return int  the number of pages in a tif or pdf file.
     * @param  format FORMAT_PDF or FORMAT_TIF
     */
    public static int numberOfPagesInImage(File imageFile, int format) throws Exception {

        if (format == FORMAT_PDF) {
            return numberOfPagesInPdf(imageFile);
        }
        else if( format == FORMAT_TIF) {
            return getTiffImageList(imageFile).size();
        }
        else {
            throw new Exception("Unknown format format = "+format);
         }
    }

    /**
     * Decodes every page of a tiff file.
     *
     * @param imageFile
     * @return list of RenderedOp, one per page
     * @throws java.io.IOException
     */
    public static List getTiffImageList(File imageFile) throws IOException {

        FileSeekableStream stream = new FileSeekableStream(imageFile.getPath());
        ParameterBlock params = new ParameterBlock();
        params.add(stream);
        TIFFDecodeParam decodeParams = new TIFFDecodeParam();
        decodeParams.setDecodePaletteAsShorts(true);
        params.add(decodeParams);
        ArrayList imageList = new ArrayList();
        long nextIfdOffset = 0;
        do {
            RenderedOp op = JAI.create("tiff", params);
            imageList.add(op);
            TIFFDirectory dir = (TIFFDirectory)op.getProperty("tiff_directory");
            nextIfdOffset = dir.getNextIFDOffset();
            if(nextIfdOffset != 0)
                decodeParams.setIFDOffset(nextIfdOffset);
        }
        while(nextIfdOffset != 0);

        stream.close();

        return imageList;

    }

    /**
     * @param   page index of the page to read (0 index)
     */
    public static BufferedImage readTiffPage(File imageFile, int page) throws Exception {
        //Reads in a tiff file and cycles thru all pages defined in filename

        FileSeekableStream stream = new FileSeekableStream(imageFile.getPath());
        BufferedImage bi = null;
        try {
            ParameterBlock params = new ParameterBlock();
            params.add(stream);
            TIFFDecodeParam decodeParams = new TIFFDecodeParam();
            decodeParams.setDecodePaletteAsShorts(true);
            params.add(decodeParams);
            ArrayList imageList = new ArrayList();
            long nextIfdOffset = 0;
            do {
                RenderedOp op = JAI.create("tiff", params);
                imageList.add(op);
                TIFFDirectory dir = (TIFFDirectory)op.getProperty("tiff_directory");
                nextIfdOffset = dir.getNextIFDOffset();
                if(nextIfdOffset != 0)
                    decodeParams.setIFDOffset(nextIfdOffset);
            }
            while(nextIfdOffset != 0);


            RenderedOp image1 = (RenderedOp)imageList.get(page);
            int datatype = image1.getSampleModel().getDataType();
            RenderedOp image2;
            if(datatype == DataBuffer.TYPE_BYTE)
                image2 = image1;
            else if(datatype == DataBuffer.TYPE_USHORT) {
                // map 16 bit samples down to 8 bit
                byte tableData[] = new byte[0x10000];
                for(int j = 0; j < 0x10000; j++)
                    tableData[j] = (byte)(j >> 8);

                LookupTableJAI table = new LookupTableJAI(tableData);
                image2 = JAI.create("lookup", image1, table);
            } else {
                image2 = null;
            }
            if(image2 != null)
                bi = image2.getAsBufferedImage();
        } finally {
            stream.close();
        }

        return bi;

    }


    public static int numberOfPagesInPdf(File file) throws Exception {
        PDFReader r = new PDFReader(file);
        int numPages = r.getPageCnt();

        r.close();
        return numPages;
    }

    public static List extractImagesFromPDF(File file, int page) throws Exception {
        PDFReader r = new PDFReader(file);

        LinkedList pageImages = new LinkedList();
        try {
            Dict pageDict = r.getPage(page);
            Dict pageDictResources = (Dict) pageDict.get("Resources");
            Object xObject = r.getObject(pageDictResources.get("XObject"));


            // Do we have xObject in dict format
            if (xObject instanceof Dict) {

                // Then iterate through the members of the dict

                for (Iterator iter = ((Dict) xObject).values().iterator(); iter.hasNext();) {

                    Object o = iter.next();

                    // get a reference to these objects and check if they are images
                    if (o instanceof IRef) {

                        IRef iref = (IRef) o;
                        Dict dict = (Dict) r.getObject(o);
                        InputStream in = r.getInputStream(iref);
                        BufferedImage bim = Images.createImage(dict, in, Color.WHITE, r);
                        // Filter may be absent, or an array of filters.
                        if ("CCITTFaxDecode".equals(dict.get("Filter"))) {
                            IndexColorModel indexcolormodel = new IndexColorModel(8, 2, new int[]{
                                    0xffffff, 0
                            }, 0, false, -1, 0);
                            Hashtable hashtable = new Hashtable();
                            bim = new BufferedImage(indexcolormodel,
                            bim.getRaster(), bim.isAlphaPremultiplied(), hashtable);
                        }

                        pageImages.add(bim);
                    }
                }

            }
        } finally {
            r.close();
        }
        return pageImages;
    }

    /**
     * Renders a single pdf page to an image.
     * This reloads the file on every call.
     */
    public static BufferedImage readPDFPage(File imageFile, int page) throws Exception {

        Browser br = Multivalent.getInstance().getBrowser("fake");
        PDF pdf = (PDF) Behavior.getInstance("AdobePDF", "AdobePDF", null, null, null);
        pdf.setFile(imageFile);
        Root root = br.getRoot();
        multivalent.Document doc = new multivalent.Document("doc", null, root);

        pdf.docURI = imageFile.toURI();
        try {
            pdf.parse(doc);

            doc.clear();
            //  want to format this page
            doc.putAttr("page", Integer.toString(page));
            pdf.parse(doc);

            int w = -1;
            int h = -1;

            Node top = doc.childAt(0);
            if (w == -1) {
                doc.formatBeforeAfter(200, 200, null);

                w = top.bbox.width;
                h = top.bbox.height;

            }

            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = img.createGraphics();
            g.setClip(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            Context cx = doc.getStyleSheet().getContext(g, Toolkit.getDefaultToolkit(), null);

            top.paintBeforeAfter(g.getClipBounds(), cx);
            doc.removeAllChildren();
            cx.reset();
            g.dispose();

            return img;
        } finally {
            if (pdf.getReader() != null) pdf.getReader().close();
        }
    }


    /**
     * Writes each image as a full page of a new pdf file.
     */
    public static void writeBinaryPDF(BufferedImage[] bim, File file, Rectangle pageSize) throws Exception {
        Document document = new Document(pageSize);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.setMargins(0, 0, 0, 0);
        PdfContentByte cb = writer.getDirectContent();


        for(int i = 0 ; i < bim.length ; i++) {

            document.newPage();
            Image image = Image.getInstance(bim[i], null);
            image.setAbsolutePosition(0,0);
            float h = document.top();
            float w = document.right();
            image.scaleAbsolute(w, h);

            cb.addImage(image);

        }
        document.close();
    }


    private static void debug(String s) {
        System.out.println("ImageConversion DEBUG: "+s);
    }

    public static void main(String [] args) {


    }

    public static byte[] createPdfFromSubRange(File file, int from, int to) throws IOException {
        // read in the file to a byte array:
        FileInputStream fis = new FileInputStream(file);
        byte[] bytes = new byte[(int)file.length()];
        fis.read(bytes);
        fis.close();
        return createPdfFromSubRange(bytes, from, to);
    }

    /**
     * @param from first page (0 index)
     * @param to   last page (0 index)
     * @return byte [] holding a new pdf with only the pages in the given range
     */
    public static byte[] createPdfFromSubRange(byte[] pdfBytes, int from, int to) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // convert to 1 based page numbers
        to++;
        from++;


        try {
            PdfReader reader = new PdfReader(pdfBytes);

            // we retrieve the total number of pages
            int n = reader.getNumberOfPages();
            // a legal subpage range
            if (to == -1 || to == 0)    to = n;
            if (to > n) {
                throw new Exception("You can't split this document at page " + to + "; there is no such page.");
            }
            if (from > to) {
                throw new Exception("Illegal page range " + from + "->" + to);
            }
            Rectangle pagesize = reader.getPageSizeWithRotation(from);
            Document doc = new Document(pagesize);
            // we create a writer that listens to the document
            PdfWriter writer = PdfWriter.getInstance(doc, baos);
            doc.open();
            PdfContentByte cb = writer.getDirectContent();
            PdfImportedPage page;

            int rotation;
            // go through the selected pages
            for (int i = from; i <= to; ++i) {
                pagesize = reader.getPageSizeWithRotation(i);
                doc.setPageSize(pagesize);
                doc.newPage();
                page = writer.getImportedPage(reader, i);
                rotation = reader.getPageRotation(i);
                if (rotation == 90 || rotation == 270) {
                    cb.addTemplate(page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(i).height());
                } else {
                    cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
                }
            }
            writer.close();
            doc.close();
        } catch (Exception e) {

            throw new IOException("Failed to copy pages " + from + " to " + to + " into a new pdf", e);
        }


        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            // no worries
        }
        return bytes;
    }






    private static BufferedImage getImage(IRef iref, Dict dict, PDFReader r) throws IOException {


        InputStream in = r.getInputStream(iref);
        BufferedImage bim = Images.createImage(dict, in, Color.WHITE, r);
        if ("CCITTFaxDecode".equals(dict.get("Filter"))) {
            IndexColorModel indexcolormodel = new IndexColorModel(8, 2, new int[]{
                    0xffffff, 0
            }, 0, false, -1, 0);
            Hashtable hashtable = new Hashtable();
            bim = new BufferedImage(indexcolormodel,
            bim.getRaster(), bim.isAlphaPremultiplied(), hashtable);
        }

        return bim;

    }

}
