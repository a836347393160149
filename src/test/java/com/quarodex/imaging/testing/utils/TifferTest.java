package com.quarodex.imaging.testing.utils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * BarDemo opens BMP files through Tiffer.
 */
public class TifferTest extends TestCase {

	public void testReadBmp() throws Exception {
		BufferedImage bmp = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		bmp.setRGB(7, 5, 0xFF0000);
		File file = File.createTempFile("junit_", ".bmp");
		ImageIO.write(bmp, "bmp", file);
		BufferedImage read = new Tiffer().readBmp(file);
		assertEquals(30, read.getWidth());
		assertEquals(0xFFFF0000, read.getRGB(7, 5));
		assertNull(new Tiffer().readBmp(new File("no-such.bmp")));
	}
}
