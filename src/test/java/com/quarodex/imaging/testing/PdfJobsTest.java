/*
 * Checks the PDF side of the image library against a sample PDF and against PDFs it writes to
 * temporary files: rendered pages, extracted embedded images, documents built from chosen pages,
 * and images written out as A4 pages. Each page is identified by the Code 39 barcode read off its
 * image, so the checks compare decoded text rather than pixels.
 */
package com.quarodex.imaging.testing;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.quarodex.imaging.ImageDocument;
import com.quarodex.imaging.PdfImage;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import tasman.bars.BarCode;
import tasman.bars.BarReader;
import tasman.bars.ReadOptions;

/**
 * The PDF jobs of the image library: page rendering, embedded image extraction, sub-documents
 * and conversion to and from images.
 */
public class PdfJobsTest extends ScritturaTestCase {

	public PdfJobsTest(String name) {
		super(name);
	}

	/**
	 * Only Code 39 is switched on. It returns the text of the first barcode found, or null when
	 * the image holds none, so a failed read shows up as an assertion mismatch rather than an
	 * exception.
	 */
	private static String barcode(BufferedImage image) {
		ReadOptions options = new ReadOptions();
		options.code39 = true;
		BarCode[] bars = new BarReader(image).readBars(options);
		return bars.length == 0 ? null : bars[0].getString();
	}

	public void testRenderedPageShowsItsContent() throws Exception {
		PdfImage pdf = new PdfImage(new File("test-images/Comm_barcode.pdf"));
		assertEquals(6, pdf.getNumPages());
		BufferedImage page = pdf.getImage(4);
		assertEquals(1700, page.getWidth());
		assertEquals(2200, page.getHeight());
		assertEquals("COMM-4", barcode(page));
		assertEquals("COMM-2", barcode(ImageConversion.readPDFPage(new File("test-images/Comm_barcode.pdf"), 2)));
	}

	public void testEmbeddedImagesAreExtracted() throws Exception {
		List images = new PdfImage(new File("test-images/Comm_barcode.pdf")).extractImagesFromPage(5);
		assertEquals(1, images.size());
		BufferedImage image = (BufferedImage) images.get(0);
		assertEquals(1700, image.getWidth());
		assertEquals("COMM-6", barcode(image));
		// white stays white under the {white, black} palette
		assertEquals(0xFFFFFFFF, image.getRGB(1, 1));
		// an image stored with no Filter entry is extracted too
		File plain = File.createTempFile("junit_", ".pdf");
		// compress is a static switch shared by every document in the JVM. Turning it off writes
		// the image stream with no Filter, and the finally block turns it back on so PDFs written
		// later, in this test or others, are compressed again.
		com.lowagie.text.Document.compress = false;
		try {
			ImageConversion.writeBinaryPDF(new BufferedImage[] {new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY)}, plain, PageSize.A4);
		} finally {
			com.lowagie.text.Document.compress = true;
		}
		assertEquals(300, ((BufferedImage) ImageConversion.extractImagesFromPDF(plain, 1).get(0)).getWidth());
	}

	public void testPageWhoseImagesCannotBeExtractedIsRendered() throws Exception {
		// a colour image does not fit the bilevel palette, so the whole page is rendered instead
		BufferedImage colour = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		File file = File.createTempFile("junit_", ".pdf");
		ImageConversion.writeBinaryPDF(new BufferedImage[] {colour}, file, PageSize.A4);
		List images = new PdfImage(file).extractImagesFromPage(0);
		assertEquals(1, images.size());
		// 1653 pixels is the width of the whole rendered A4 page, not the 300 pixels of the stored
		// image, which shows the page was rendered.
		assertEquals(1653, ((BufferedImage) images.get(0)).getWidth());
	}

	public void testPagesByIndexKeepTheirOrder() throws Exception {
		PdfImage pdf = new PdfImage(new File("test-images/Comm_barcode.pdf"));
		// pdf.getImage(4) read COMM-4, yet index 4 here gives COMM-5. These indexes count one
		// lower than getImage's page numbers, and the new document keeps the order of the array,
		// not of the source.
		ImageDocument part = pdf.createFromIndexes(new int[] {4, 1}, File.createTempFile("junit_", ".pdf"));
		assertEquals(2, part.getNumPages());
		assertEquals("COMM-5", barcode(part.getImage(1)));
		assertEquals("COMM-2", barcode(part.getImage(2)));
		ImageDocument range = pdf.createFromSubRange(2, 3, File.createTempFile("junit_", ".pdf"));
		assertEquals("COMM-3", barcode(range.getImage(1)));
	}

	public void testImagesToA4Pdf() throws Exception {
		BufferedImage[] pages = ImageConversion.convertToBufferedImageList(new File("test-images/scrittura_splitdoc_47720.pdf"), ImageConversion.FORMAT_PDF);
		File file = File.createTempFile("junit_", ".pdf");
		ImageConversion.convertToFile(pages, ImageConversion.FORMAT_PDF, file);
		assertEquals(3, ImageConversion.numberOfPagesInPdf(file));
		// PageSize widths are floats in points, hence the 0.01 tolerance.
		assertEquals(PageSize.A4.width(), new PdfReader(file.getPath()).getPageSize(1).width(), 0.01);
		assertEquals("SPLITDOC-3", barcode(ImageConversion.readPDFPage(file, 3)));
	}
}
