package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ScanSoft plug-ins, as the service builds them from its config, on the engine stand-ins.
 */
public class ScansoftPluginsTest extends TestCase {

	private static List process(String plugin, String image) throws Exception {
		File dir = File.createTempFile("ipd", "");
		dir.delete();
		ImageProcessingDaemonTest.writeConfig(dir, ImageProcessingDaemonTest.CONFIG.replace("TasbarPlugin", plugin));
		ImageProcessing processing = new ImageProcessing(new Config());
		File copy = new File(dir, "processing/" + image);
		FileUtil.copyFile(new File("test-images/" + image), copy);
		return processing.processDocument(new Document(copy));
	}

	public void testV11ReadsTheTextOfEachPage() throws Exception {
		Document doc = (Document) process("Scansoftv11OCRPlugin", "19515452.tif").get(0);
		assertEquals(8, doc.numberOfPages());
		assertEquals("Fax page 2 standard resolution", doc.getPage(1).getFullText().trim().replaceAll("\\s+", " "));
		assertEquals("Fax page 8", doc.getPage(7).getFullText().trim());
		// a PDF is read page by page through temporary TIFFs
		doc = (Document) process("Scansoftv11OCRPlugin", "Comm_barcode.pdf").get(0);
		assertEquals("Commercial document page 5", doc.getPage(4).getFullText().trim());
	}

	public void testV12ReadsTheBarcodesOfEachPage() throws Exception {
		List docs = process("Scansoftv12OCRPlugin", "cover_split.tif");
		assertEquals(3, docs.size());
		Document first = (Document) docs.get(0);
		assertTrue(first.getPage(0).isCoverPage());
		assertEquals("COVER-1", first.getPage(0).getBarcode(0));
		assertEquals("DOC-A1", first.getPage(1).getBarcode(0));
		assertEquals("SPLIT-3", ((Document) docs.get(2)).getPage(0).getBarcode(0));
	}

	public void testV12ReadsTheBarcodesOfEachPdfPage() throws Exception {
		// the engine is handed the PDF itself
		List docs = process("Scansoftv12OCRPlugin", "cover_split.pdf");
		assertEquals(3, docs.size());
		assertEquals("DOC-A1", ((Document) docs.get(0)).getPage(1).getBarcode(0));
		assertEquals("DOC-B1", ((Document) docs.get(1)).getPage(1).getBarcode(0));
	}
}
