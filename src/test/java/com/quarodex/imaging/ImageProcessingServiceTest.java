package com.quarodex.imaging;

import com.quarodex.imaging.util.FileUtil;

import java.io.File;

import junit.framework.TestCase;

/**
 * Stopping the service the way the Java Service Wrapper does keeps the documents still queued in
 * the RETRIABLE folder.
 */
public class ImageProcessingServiceTest extends TestCase {

	public void testStopKeepsQueuedDocumentsAsRetriable() throws Exception {
		File dir = File.createTempFile("ipd", "");
		dir.delete();
		ImageProcessingDaemonTest.writeConfig(dir, ImageProcessingDaemonTest.CONFIG);
		for (int i = 0; i < 5; i++) {
			FileUtil.copyFile(new File("test-images/sourceSplitImage.tif"), new File(dir, "in/doc" + i + ".tif"));
		}
		ImageProcessingService service = new ImageProcessingService();
		assertNull(service.start(new String[0]));
		// the queue holds three documents; the poller waits to hand on a fourth
		ImageProcessingDaemonTest.await(new File(dir, "processing"), 4);
		assertEquals(0, service.stop(0));
		String[] retriable = new File(dir, "processing/RETRIABLE").list();
		assertTrue(retriable.length >= 2);
		for (int i = 0; i < retriable.length; i++) {
			assertTrue(retriable[i].matches("retriable-scrittura_\\d+doc\\d\\.tif"));
		}
	}
}
