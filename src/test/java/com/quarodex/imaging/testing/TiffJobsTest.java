/*
 * Checks the TIFF side of the image library on a multi-page sample TIFF and on small images built
 * in memory: round trips through page arrays, reading 16-bit pages as 8-bit, sub-ranges, per-page
 * rotation, rotation through DocumentFormatter, and a Gaussian blur through ImageTransformation.
 * As the page sizes and pixel comparisons show, TiffImage page numbers count from 0 and ranges
 * include both ends.
 */
package com.quarodex.imaging.testing;

import com.quarodex.imaging.DocumentFormatter;
import com.quarodex.imaging.ImageDocument;
import com.quarodex.imaging.ImageTransformation;
import com.quarodex.imaging.TiffImage;
import com.quarodex.imaging.filter.GaussianFilter;
import com.quarodex.imaging.util.ImageConversion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * The TIFF jobs of the image library: conversion, page access, rotation, formatting and filtering.
 */
public class TiffJobsTest extends ScritturaTestCase {

	public TiffJobsTest(String name) {
		super(name);
	}

	/**
	 * Sets ipd.config before each test. A system property stays set for the rest of the JVM, so
	 * later tests see it too.
	 */
	protected void setUp() throws Exception {
		System.setProperty("ipd.config", "config/ips-config.xml");
	}

	public void testConvertTiffToImagesAndBack() throws Exception {
		File source = new File("test-images/19515452.tif");
		BufferedImage[] pages = ImageConversion.convertToBufferedImageList(source, ImageConversion.FORMAT_TIF);
		File copy = File.createTempFile("junit_", ".tif");
		ImageConversion.convertToFile(pages, ImageConversion.FORMAT_TIF, copy);
		assertEquals(8, ImageConversion.numberOfPagesInImage(copy, ImageConversion.FORMAT_TIF));
		BufferedImage page3 = ImageConversion.readTiffPage(copy, 3);
		assertEquals(1728, page3.getWidth());
		assertEquals(1080, page3.getHeight());
		// readTiffPage counts pages from 0, like the array, so page 3 of the copy must match
		// pages[3] at this sample point.
		assertEquals(pages[3].getRGB(200, 300), page3.getRGB(200, 300));
	}

	public void testSixteenBitPageIsMappedToEightBits() throws Exception {
		BufferedImage deep = new BufferedImage(4, 2, BufferedImage.TYPE_USHORT_GRAY);
		deep.getRaster().setSample(1, 0, 0, 0xABCD);
		File file = File.createTempFile("junit_", ".tif");
		ImageIO.write(deep, "tiff", file);
		BufferedImage page = ImageConversion.readTiffPage(file, 0);
		assertEquals(0, page.getSampleModel().getDataType());
		// The 16-bit sample keeps its high byte: 0xABCD becomes 0xAB (0xABCD >> 8). The untouched
		// sample beside it stays 0, and data type 0 is DataBuffer.TYPE_BYTE.
		assertEquals(0xAB, page.getRaster().getSample(1, 0, 0));
		assertEquals(0, page.getRaster().getSample(0, 0, 0));
	}

	public void testSubRangeKeepsPagesInOrder() throws Exception {
		TiffImage image = new TiffImage(new File("test-images/19515452.tif"), 10);
		ImageDocument part = image.createFromSubRange(2, 4, File.createTempFile("junit_", ".tif"));
		// The range 2 to 4 includes both ends, giving 3 pages. Page 2 of the part equals source
		// page 4, so the part starts at source page 2.
		assertEquals(3, part.getNumPages());
		assertEquals(1080, part.getImage(1).getHeight());
		assertEquals(image.getImage(4).getRGB(200, 300), part.getImage(2).getRGB(200, 300));
		// an image read from bytes has no file to sit beside
		TiffImage fromBytes = new TiffImage(java.nio.file.Files.readAllBytes(new File("test-images/19515452.tif").toPath()), 10);
		assertEquals(2, fromBytes.createFromSubRange(2, 3).getNumPages());
	}

	public void testQuarterTurnsSwapWidthAndHeight() throws Exception {
		TiffImage image = new TiffImage(new File("test-images/19515452.tif"), 10);
		// Page 3 is output twice, turned by 90 and by 270 degrees. Either quarter turn makes the
		// 1728 by 1080 page 1080 wide and 1728 high.
		ImageDocument turned = image.rotate(new int[] {3, 3}, new int[] {90, 270}, File.createTempFile("junit_", ".tif"));
		for (int i = 0; i < 2; i++) {
			assertEquals(1080, turned.getImage(i).getWidth());
			assertEquals(1728, turned.getImage(i).getHeight());
		}
		// a black pixel near the top left corner goes to the top right corner after 90 degrees
		BufferedImage page = image.getImage(3);
		// x and y live outside the loops so the labelled break leaves them at the first non-white
		// pixel in row order.
		int x = 0, y = 0;
		search: for (y = 0; y < page.getHeight(); y++) {
			for (x = 0; x < page.getWidth(); x++) {
				if (page.getRGB(x, y) != 0xFFFFFFFF) break search;
			}
		}
		// A 90-degree clockwise turn sends (x, y) to (H - 1 - y, x), where H is the source height
		// of 1080, hence 1079 - y.
		assertTrue(turned.getImage(0).getRGB(1079 - y, x) != 0xFFFFFFFF);
	}

	public void testFormatterRotatesByMap() throws Exception {
		File copy = File.createTempFile("junit_", ".tif");
		com.quarodex.imaging.util.FileUtil.copyFile(new File("test-images/19515452.tif"), copy);
		HashMap rotation = new HashMap();
		rotation.put(new Integer(5), new Integer(90));
		rotation.put(new Integer(3), new Integer(180));
		File rotated = new DocumentFormatter(copy).rotate(rotation);
		// the derived document is collected; its file stays with the caller
		System.gc();
		// runFinalization waits for pending finalizers, so whatever a finalizer of the collected
		// document does to its file has happened before exists() is checked.
		System.runFinalization();
		assertTrue(rotated.exists());
		TiffImage image = new TiffImage(rotated, 10);
		// Only the two mapped pages come out. The first, 1728 wide, fits page 3 turned 180
		// degrees, which keeps its width; the other comes out 2200 wide.
		assertEquals(2, image.getNumPages());
		assertEquals(1728, image.getImage(0).getWidth());
		assertEquals(2200, image.getImage(1).getWidth());
	}

	public void testGaussianFilterBlursEdgesOnly() throws Exception {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 20; y++) {
			for (int x = 10; x < 20; x++) {
				image.getRaster().setSample(x, y, 0, 200);
			}
		}
		ImageTransformation transformation = new ImageTransformation(image);
		transformation.add(new GaussianFilter(5, 1.0f));
		BufferedImage blurred = transformation.process();
		// Columns 0 to 9 are 0 and columns 10 to 19 are 200. Columns 2 and 17 lie far enough from
		// the edge to keep their values, while columns 9 and 10, on either side of it, are pulled
		// toward each other.
		assertEquals(0, blurred.getRaster().getSample(2, 10, 0));
		assertEquals(200, blurred.getRaster().getSample(17, 10, 0));
		int left = blurred.getRaster().getSample(9, 10, 0);
		int right = blurred.getRaster().getSample(10, 10, 0);
		assertTrue(left > 0 && left < right && right < 200);
		// the border is copied outward, so the edge rows stay as flat as the middle ones
		assertEquals(200, blurred.getRaster().getSample(19, 0, 0));
	}
}
