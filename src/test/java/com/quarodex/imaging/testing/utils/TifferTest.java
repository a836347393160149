package com.quarodex.imaging.testing.utils;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

import junit.framework.TestCase;

/**
 * BarDemo opens BMP files through Tiffer, and shows the image in a BarPanel.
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

	public void testDragMarksTheImageUnderTheCursor() throws Exception {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		BarPanel panel = new BarPanel(new JLabel("demo"), null);
		new JPanel().add(panel);
		panel.setImage(image);
		panel.changeScale(2.0);
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 60, 40, 1, false));
		// the panel shows the image twice as large, so the mark goes to the pixel under the cursor
		assertEquals(0xFFFFFFFF, image.getRGB(30, 20));
		assertEquals(0xFF000000, image.getRGB(60, 40));
	}
}
