package com.quarodex.imaging;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

/**
 * The service as its main starts it, on a config written into a temporary folder: documents
 * dropped into the inbound folders come out of the outbound drop boxes, or go to FAILED with a
 * mail to the administrator. One service runs for all the tests of this class, as the inbound
 * sources read the first config of the JVM.
 */
public class ImageProcessingDaemonTest extends TestCase {

	static final String CONFIG = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE config SYSTEM \"config.dtd\">\n<config>\n"
		+ " <image-processing processing-folder=\"DIR/processing\">\n"
		+ "  <splitting classname=\"com.quarodex.imaging.SimpleRegExSplitDetection\"><param name=\"regex\" value=\"SPLIT-.*\"/></splitting>\n"
		+ "  <cover-page-detection classname=\"com.quarodex.imaging.SimpleRegExCoverPageDetection\"><param name=\"regex\" value=\"COVER.*\"/></cover-page-detection>\n"
		+ " </image-processing>\n"
		+ " <log><mail enabled=\"true\" smtp-server=\"localhost\" from=\"ips@localhost\" subject-prefix=\"[IPS]\">\n"
		+ "  <contact level=\"error\" recipient=\"admin@localhost\"/></mail></log>\n"
		+ " <outbound>\n"
		+ "  <custom classname=\"com.quarodex.imaging.DropBoxOutboundCommunications\">" + dropBox("DIR/custom") + "</custom>\n"
		+ "  <custom classname=\"com.quarodex.imaging.ImageProcessingDaemonTest$LastPartFails\">" + dropBox("DIR/parts") + "</custom>\n"
		+ "  <default classname=\"com.quarodex.imaging.DropBoxOutboundSink\" sleep-interval=\"100\">" + dropBox("DIR/out") + "</default>\n"
		+ " </outbound>\n"
		+ " <inbound>\n"
		+ "  <poller classname=\"com.quarodex.imaging.DropBoxInboundSource\" passthru-enabled=\"true\">" + poller("DIR/in", "")
		+ "<passthru-param name=\"source\" value=\"scanner\"/></poller>\n"
		+ "  <poller classname=\"com.quarodex.imaging.DropBoxInboundCommunications\" passthru-enabled=\"false\">"
		+ poller("DIR/in-custom", "com.quarodex.imaging.DropBoxOutboundCommunications") + "</poller>\n"
		+ "  <poller classname=\"com.quarodex.imaging.DropBoxInboundSource\" passthru-enabled=\"false\">"
		+ poller("DIR/in-parts", "com.quarodex.imaging.ImageProcessingDaemonTest$LastPartFails") + "</poller>\n"
		+ " </inbound>\n"
		+ " <plugins><ocr classname=\"com.quarodex.imaging.plugins.TasbarPlugin\">\n"
		+ "  <zone top=\"0\" left=\"0\" bottom=\"$HEIGHT/2\" right=\"$WIDTH\"/><param name=\"code39\" value=\"true\"/></ocr></plugins>\n"
		+ "</config>\n";

	static File dir;
	static GreenMail mail;

	static String dropBox(String path) {
		return "<param name=\"image-drop-box-path\" value=\"" + path + "/images\"/><param name=\"image-drop-box-prefix\" value=\"img_\"/>"
			+ "<param name=\"image-drop-box-suffix\" value=\"\"/><param name=\"trade-drop-box-path\" value=\"" + path + "/tags\"/>"
			+ "<param name=\"trade-drop-box-prefix\" value=\"tag_\"/><param name=\"trade-drop-box-suffix\" value=\".xml\"/>";
	}

	static String poller(String path, String outboundClass) {
		return "<param name=\"path\" value=\"" + path + "\"/><param name=\"poll-interval\" value=\"300\"/>"
			+ "<param name=\"sleep-interval\" value=\"100\"/><param name=\"description\" value=\"test\"/>"
			+ "<param name=\"outbound-class\" value=\"" + outboundClass + "\"/>";
	}

	/** Writes the config with its folders under dir and points ipd.config at it. */
	static File writeConfig(File dir, String config) throws Exception {
		String[] folders = {"processing", "in", "in-custom", "out/images", "out/tags", "custom/images", "custom/tags",
			"in-parts", "parts/images", "parts/tags"};
		for (int i = 0; i < folders.length; i++) {
			new File(dir, folders[i]).mkdirs();
		}
		FileUtil.copyFile(new File("config/config.dtd"), new File(dir, "config.dtd"));
		File file = new File(dir, "config.xml");
		FileWriter writer = new FileWriter(file);
		writer.write(config.replaceAll("DIR", dir.getPath()));
		writer.close();
		System.setProperty("ipd.config", file.getPath());
		System.setProperty("ipd.log4j.config", "config/log4j.cfg");
		return file;
	}

	protected void setUp() throws Exception {
		if (dir == null) {
			File folder = File.createTempFile("ipd", "");
			folder.delete();
			writeConfig(folder, CONFIG);
			mail = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
			mail.start();
			ImageProcessingDaemon daemon = new ImageProcessingDaemon();
			daemon.init();
			daemon.start();
			dir = folder;
		}
	}

	/** Waits until folder holds count files. */
	static String[] await(File folder, int count) throws InterruptedException {
		for (int i = 0; i < 300 && (folder.list() == null || folder.list().length < count); i++) {
			Thread.sleep(100);
		}
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Puts a test image into an inbound folder at once, so no poll sees it half written. */
	static void drop(String image, String target) throws Exception {
		File part = new File(dir, "part");
		FileUtil.copyFile(new File("test-images/" + image), part);
		assertTrue(part.renameTo(new File(dir, target)));
	}

	public void testDocumentIsSplitCoverMarkedAndSent() throws Exception {
		drop("cover_split.tif", "in/notes.txt");
		drop("cover_split.tif", "in/batch.tif");
		String[] tags = await(new File(dir, "out/tags"), 3);
		assertEquals(3, tags.length);
		String xml = "";
		for (int i = 0; i < tags.length; i++) {
			String tag = read(new File(dir, "out/tags/" + tags[i]));
			assertTrue(tag.indexOf("<variable name=\"source\">scanner</variable>") > 0);
			String image = tag.replaceAll("(?s).*\"ImageFilename\">([^<]*)<.*", "$1");
			// each part's image holds its pages, less a cover page
			xml += new TiffImage(new File(dir, "out/images/" + image), 10).getNumPages()
				+ read(new File(dir, "out/images/" + image + ".xml"));
		}
		assertTrue(xml, xml.indexOf("1<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document><coverpage><barcode>COVER-1</barcode></coverpage><page><barcode>DOC-A1</barcode></page></document>") >= 0);
		assertTrue(xml, xml.indexOf("2<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document><page><barcode>SPLIT-2</barcode></page><page><barcode>DOC-B1</barcode></page></document>") >= 0);
		assertTrue(xml, xml.indexOf("1<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document><page><barcode>SPLIT-3</barcode></page></document>") >= 0);
		assertTrue(new File(dir, "in/notes.txt").exists());
	}

	public void testCustomPollerSendsToCustomHandler() throws Exception {
		drop("Comm_barcode.pdf", "in-custom/comm.pdf");
		String[] tags = await(new File(dir, "custom/tags"), 1);
		assertEquals(1, tags.length);
		assertEquals(-1, read(new File(dir, "custom/tags/" + tags[0])).indexOf("scanner"));
		String[] images = await(new File(dir, "custom/images"), 2);
		assertTrue(read(new File(dir, "custom/images/" + images[1])).indexOf("<barcode>COMM-6</barcode>") > 0);
	}

	public void testFailedDocumentMovesToFailedAndIsMailed() throws Exception {
		File tags = new File(dir, "out/tags");
		File aside = new File(dir, "tags-aside");
		tags.renameTo(aside);
		try {
			drop("19515452.tif", "in/fail.tif");
			String[] failed = await(new File(dir, "processing/FAILED"), 1);
			assertTrue(failed[0].endsWith("fail.tif"));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("[IPS] ERROR: Image Processing failure", message.getSubject());
			assertEquals("admin@localhost", message.getAllRecipients()[0].toString());
			// the image and XML written before the tag file failed were rolled back
			assertEquals(0, new File(dir, "out/images").list((d, name) -> name.indexOf("fail") >= 0).length);
		} finally {
			aside.renameTo(tags);
		}
	}

	/** A drop box that cannot take the last part of cover_split.tif. */
	public static class LastPartFails extends DropBoxOutboundSink {
		public void documentOutbound(Document doc) throws CommunicationsException {
			if (doc.getPage(0).getBarcodes().contains("SPLIT-3")) {
				throw new CommunicationsException("the drop box is full");
			}
			super.documentOutbound(doc);
		}
	}

	public void testLastPartThatCannotBeSentFailsTheDocument() throws Exception {
		drop("cover_split.tif", "in-parts/parts.tif");
		File failed = new File(dir, "processing/FAILED");
		File[] moved = {};
		for (int i = 0; i < 300 && moved.length == 0; i++) {
			Thread.sleep(100);
			moved = failed.listFiles((d, name) -> name.endsWith("parts.tif"));
			moved = moved == null ? new File[0] : moved;
		}
		assertEquals(1, moved.length);
		assertEquals(5, new TiffImage(moved[0], 10).getNumPages());
		// the two parts before it went out
		assertEquals(2, new File(dir, "parts/tags").list().length);
		moved[0].delete();
	}

	public void testUnusableConfigStopsTheStart() throws Exception {
		String good = System.getProperty("ipd.config");
		File bad = File.createTempFile("ipd", "");
		bad.delete();
		writeConfig(bad, CONFIG);
		new File(bad, "processing").delete();
		try {
			new ImageProcessingDaemon().init();
			fail("started without a processing folder");
		} catch (InitialisationException e) {
			assertTrue(e.getMessage().indexOf("does not exist") > 0);
		} finally {
			System.setProperty("ipd.config", good);
		}
	}
}
