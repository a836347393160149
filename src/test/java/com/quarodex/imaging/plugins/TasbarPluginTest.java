package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.config.OCRPluginConfig;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Barcodes read by the TasBar plug-in land on the pages they were read from.
 */
public class TasbarPluginTest extends TestCase {

	protected void setUp() throws Exception {
		System.setProperty("ipd.config", "config/ips-config.xml");
	}

	private static TasbarPlugin plugin(String bottom, Map params) throws Exception {
		OCRPluginConfig config = new OCRPluginConfig();
		List zones = new LinkedList();
		zones.add(new String[] {"0", "0", bottom, "$WIDTH"});
		config.setZones(zones);
		config.setAdditionalOptions(params);
		TasbarPlugin plugin = new TasbarPlugin();
		plugin.init(config);
		return plugin;
	}

	private static Document copyOf(String name) throws Exception {
		File copy = File.createTempFile("junit_", name);
		FileUtil.copyFile(new File("test-images/" + name), copy);
		return new Document(copy);
	}

	public void testTiffIsReadZoneByZone() throws Exception {
		Map params = new HashMap();
		params.put("code39", "true");
		params.put("scanInterval", "3");
		params.put("smallQuietZone", "true");
		Document doc = copyOf("19515452.tif");
		plugin("$HEIGHT/2", params).processDocument(doc);
		for (int i = 0; i < 8; i++) {
			// page 1 has 204x98 dpi and is read squared
			assertEquals(Arrays.asList(new String[] {"FAX-" + (i + 1)}), doc.getPage(i).getBarcodes());
		}
		// the barcodes stand in the top third of the page: a zone below them finds none
		doc = copyOf("19515452.tif");
		TasbarPlugin lower = plugin("$HEIGHT", params);
		lower.zones.set(0, new String[] {"$HEIGHT/2", "0", "$HEIGHT", "$WIDTH"});
		lower.processDocument(doc);
		assertEquals(0, doc.getPage(0).getBarcodes().size());
	}

	public void testPdfIsReadFromItsImages() throws Exception {
		Map params = new HashMap();
		params.put("code39", "true");
		Document doc = copyOf("Comm_barcode.pdf");
		plugin("$HEIGHT", params).processDocument(doc);
		for (int i = 0; i < 6; i++) {
			assertEquals(Arrays.asList(new String[] {"COMM-" + (i + 1)}), doc.getPage(i).getBarcodes());
		}
	}

	public void testUnknownParamFailsInit() throws Exception {
		Map params = new HashMap();
		params.put("codeKlingon", "true");
		try {
			plugin("$HEIGHT", params);
			fail("an unknown option was accepted");
		} catch (ImagePluginException e) {
			assertEquals("Problem initialising plugin.", e.getMessage());
		}
	}
}
