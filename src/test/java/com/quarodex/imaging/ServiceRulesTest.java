package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.OCRPluginConfig;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The rules the service's jobs rest on: where documents split, what makes a cover page, and the
 * outbound drop box's rollback.
 */
public class ServiceRulesTest extends TestCase {

	private static final String[] BARCODES = {"COVER-1", "DOC-A1", "SPLIT-2", "DOC-B1", "SPLIT-3"};

	protected void setUp() throws Exception {
		System.setProperty("ipd.config", "config/ips-config.xml");
	}

	/** A copy of the five page batch with its barcodes on its pages. */
	private static Document batch() throws Exception {
		File copy = File.createTempFile("junit_", ".tif");
		FileUtil.copyFile(new File("test-images/cover_split.tif"), copy);
		Document doc = new Document(copy);
		for (int i = 0; i < BARCODES.length; i++) {
			doc.getPage(i).addBarcode(BARCODES[i]);
		}
		return doc;
	}

	private static Map regex(String regex) {
		Map params = new HashMap();
		params.put("regex", regex);
		return params;
	}

	public void testSplitsStartAtMatchingPages() throws Exception {
		DocumentSplitter.init(System.getProperty("java.io.tmpdir"));
		List docs = new SimpleRegExSplitDetection().detectSplits(batch(), regex("SPLIT-.*"));
		assertEquals(3, docs.size());
		int[] pages = {2, 2, 1};
		for (int i = 0; i < 3; i++) {
			Document part = (Document) docs.get(i);
			assertEquals(pages[i], part.numberOfPages());
			assertEquals(pages[i], part.getImageDocument().getNumPages());
		}
		assertEquals("SPLIT-2", ((Document) docs.get(1)).getPage(0).getBarcode(0));
		// no page matches: the document goes on whole, as it is
		Document whole = batch();
		docs = new SimpleRegExSplitDetection().detectSplits(whole, regex("SPLIT"));
		assertEquals(1, docs.size());
		assertSame(whole, docs.get(0));
	}

	public void testCoverPageIsAWholeMatchOnTheFirstPage() throws Exception {
		Document doc = batch();
		CoverPageDetection detection = new SimpleRegExCoverPageDetection();
		assertTrue(detection.hasCoverPage(doc, regex("COVER-\\d")));
		assertFalse(detection.hasCoverPage(doc, regex("COVER")));
		assertFalse(detection.hasCoverPage(doc, regex("DOC-A1")));
		doc.setCoverPage();
		assertEquals(4, doc.getImageDocument().getNumPages());
		assertTrue(doc.getPage(0).isCoverPage());
		assertTrue(doc.asXml().replaceAll("\\s", "").indexOf("<coverpage><barcode>COVER-1</barcode></coverpage>") > 0);
	}

	public void testEachOcrPluginKeepsItsOwnZones() throws Exception {
		File dir = File.createTempFile("junit_", "");
		dir.delete();
		ImageProcessingDaemonTest.writeConfig(dir, ImageProcessingDaemonTest.CONFIG.replace("</plugins>",
			"<ocr classname=\"com.quarodex.imaging.plugins.TasbarPlugin\"><zone top=\"1\" left=\"2\" bottom=\"3\" right=\"4\"/></ocr></plugins>"));
		OCRPluginConfig[] plugins = new Config().getOCRPlugins();
		assertEquals(1, plugins[0].getZones().size());
		assertEquals("$HEIGHT/2", ((String[]) plugins[0].getZones().get(0))[2]);
		assertEquals(1, plugins[1].getZones().size());
		assertEquals("3", ((String[]) plugins[1].getZones().get(0))[2]);
	}

	public void testUnconfiguredOutboundClassIsACommunicationsFailure() throws Exception {
		Document doc = batch();
		doc.setOutboundClass("com.example.NotConfigured");
		try {
			new OutboundCommunicationsHub().documentOutbound(doc);
			fail("sent through a class that is not configured");
		} catch (CommunicationsException e) {
			assertTrue(e.getMessage().indexOf("com.example.NotConfigured") > 0);
		}
	}

	public void testDropBoxRollsBackWhenTheTagFileFails() throws Exception {
		File dir = File.createTempFile("junit_", "");
		dir.delete();
		new File(dir, "images").mkdirs();
		Map params = new HashMap();
		params.put("image-drop-box-path", dir + "/images");
		params.put("image-drop-box-prefix", "img_");
		params.put("image-drop-box-suffix", "");
		params.put("trade-drop-box-path", dir + "/tags");
		params.put("trade-drop-box-prefix", "tag_");
		params.put("trade-drop-box-suffix", ".xml");
		DropBoxOutboundSink sink = new DropBoxOutboundSink();
		sink.init(params, null);
		Document doc = batch();
		doc.setPropertyBag(new HashMap());
		try {
			sink.documentOutbound(doc);
			fail("sent without a tag folder");
		} catch (CommunicationsException e) {
			assertEquals(0, new File(dir, "images").list().length);
		}
		new File(dir, "tags").mkdirs();
		sink.documentOutbound(doc);
		assertEquals(2, new File(dir, "images").list().length);
		assertEquals(1, new File(dir, "tags").list().length);
		params.remove("trade-drop-box-suffix");
		try {
			sink.init(params, null);
			fail("a drop box parameter was missing");
		} catch (InitialisationException e) {
			assertTrue(e.getMessage().indexOf("trade-drop-box-suffix") > 0);
		}
	}
}
