/*
 * Reads a multi-page TIFF from a file or a byte array through one TIFFImageReader over a
 * memory-cached stream, and keeps decoded pages in a bounded cache. getImage serves pages from
 * that cache or decodes them, and TiffIterator walks a list of page numbers through getImage.
 * createFromIndexes and rotate use the iterator to write chosen pages, each with its source
 * metadata, as a sequence into a new TIFF file, then reopen that file as a new TiffImage with the
 * same cache limit. The reader and file stream stay open until cleanup, which finalize also calls.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.ConfigurationException;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * A decorator for a TIFFImageReader that provides some convenience functions
 * (e.g. automatic closing of the file handle upon finalization).
 *
 */
public class TiffImage implements ImageDocument {
	
	static Logger logger = Logger.getLogger(TiffImage.class);

	/**
	 * Null when the image was built from bytes; it names temporary split files and appears in
	 * exception messages.
	 */
	private File file;
	/**
	 * Counted once at construction with getNumImages(true), which lets the reader scan every page.
	 */
	private int numPages;
	/**
	 * Decoded pages keyed by Integer page number; replaced wholesale by setBuffering.
	 */
	private PageBuffer pageBuffer;
	private TIFFImageReader reader;
	/**
	 * Must stay open for the object's lifetime because pages are decoded lazily, on demand.
	 */
	private MemoryCacheImageInputStream memoryCacheInputStream;
	private FileInputStream fileInputStream;
	/**
	 * Width and height are those of page 0 only; later pages may differ.
	 */
	private int width;
	private int height;

	/**
	 * Constructor for TiffImage
	 */
	public TiffImage(File f) throws IOException, ConfigurationException {
		this(f, Config.getInstance().getImageProcessingConfig().getImagePageBuffer());
	}

	/**
	 * Constructor for TiffImage which takes a byte array argument.
	 * 
	 * @param data The byte array containing the tiff image
	 * @throws IOException
	 * @throws ConfigurationException
	 */
	public TiffImage(byte[] data) throws IOException, ConfigurationException {
		// Caches up to 50 decoded pages.
		this(data, 50);
	}

	public TiffImage(byte[] data, int pageBufferSize) throws IOException {
		pageBuffer = new PageBuffer(this, pageBufferSize);
		logger.debug("Buffering set to " + pageBuffer);
        file = null;
        memoryCacheInputStream = new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
        reader = new TIFFImageReader(new TIFFImageReaderSpi());
        // With seekForwardOnly and ignoreMetadata both false, pages can be read in any order and
        // per-page metadata stays readable for the writers below.
        reader.setInput(memoryCacheInputStream, false, false);
        numPages = reader.getNumImages(true);
		width = reader.getWidth(0);
		height = reader.getHeight(0);
    }

	public TiffImage(File f, int pageBufferSize) throws IOException {
		pageBuffer = new PageBuffer(this, pageBufferSize);
		logger.debug("Buffering set to " + pageBuffer);
		file = f;
		// Opened here and kept open; it is closed only on a failed read below or by cleanup.
		fileInputStream = new FileInputStream(f);
		try {
			memoryCacheInputStream = new MemoryCacheImageInputStream(fileInputStream);
			reader = new TIFFImageReader(new TIFFImageReaderSpi());
			reader.setInput(memoryCacheInputStream, false, false);
			numPages = reader.getNumImages(true);
			width = reader.getWidth(0);
			height = reader.getHeight(0);
		} catch (IOException e) {
			// Closes the handle before rethrowing so a file that fails to parse leaves no open
			// descriptor.
			fileInputStream.close();
			throw e;
		}
	}
	
	/**
	 * Prints a DOM subtree to standard output, indenting each level by one tab and recursing into
	 * every child.
	 */
	void printNode(Node node, int depth) {
		String tabs = ""; for (int i = 0; i < depth; i++) { tabs += "\t"; }
		System.out.print(tabs + "<" + node.getNodeName());
		for (int j = 0; j < node.getAttributes().getLength(); j++) {
			printAttribute((Attr)node.getAttributes().item(j));
		}
		System.out.println(">\n");
		if (node.getNodeValue() != null && ! node.getNodeValue().equals("")) {
			System.out.print(tabs + "\t" + node.getNodeValue());
		}
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			printNode(node.getChildNodes().item(i), depth+1);
		}

		System.out.print(tabs + "</" + node.getNodeName() + ">\n");
	}
	
	void printAttribute(Attr node) {
		System.out.print(" " + node.getNodeName() + "=" + node.getNodeValue());
	}
	
	public static void main(String[] args) {
	}

	/**
	 * A hit returns the cached instance itself, so a caller that draws on the image changes what
	 * later calls return. On a miss the decoded page is stored, which may evict the oldest cached
	 * page. Only IOException is wrapped.
	 */
	public BufferedImage getImage(int page) throws ImageLibraryException {
		Integer pageInteger = new Integer(page);
		if (pageBuffer.containsKey(pageInteger)) {
			logger.debug("Found page " + page + " in buffer.");
			return (BufferedImage)pageBuffer.get(pageInteger);
		} else {
			try {
				BufferedImage img = reader.read(page);
				pageBuffer.put(pageInteger, img);
				return img;
			} catch (IOException e) {
				throw new ImageLibraryException(e);
			}
		}
	}
	
	/**
	 * Scales the lower-resolution axis up so both axes match the higher resolution. Example: xres
	 * 200 and yres 100 give yscale 2.0, so a 1700 x 1100 page becomes 1700 x 2200.
	 */
	public BufferedImage getSquareResolutionImage(int page) throws ImageLibraryException {
		TIFFImageMetadata pageMetadata;
		try {
			pageMetadata = (TIFFImageMetadata)reader.getImageMetadata(page);
		} catch (IIOException e) {
			throw new ImageLibraryException("An exception occurred whilst trying to extract the meta data from the image " + getFile().getName(), e);
		}
		// Pages returned unscaled are the cached instances from getImage.
		BufferedImage img = this.getImage(page);
		// A page without resolution tags is taken as it is.
		if (pageMetadata.getTIFFField(282) == null || pageMetadata.getTIFFField(283) == null) {
			return img;
		}
		long[] xResolutionRational = pageMetadata.getTIFFField(282).getAsRational(0);
		// Resolution is a rational read as numerator over denominator with integer division, so
		// 300/1 gives 300 and 725/10 gives 72.
		int xres = (int)(xResolutionRational[0] / xResolutionRational[1]);
		long[] yResolutionRational = pageMetadata.getTIFFField(283).getAsRational(0);
		int yres = (int)(yResolutionRational[0] / yResolutionRational[1]);
		if (xres != yres)
		{			
			logger.debug("Non-square resolution, xres=" + xres + ", yres=" + yres);
	        float xscale = 1.0f;
	        float yscale = 1.0f;
			if (xres > yres) {
				yscale = (float)xres / (float)yres;
			} else {
				xscale = (float)yres / (float)xres;
			}


			BufferedImage preTransImg = img;
			logger.debug("Pre-transform size of image: " + img.getWidth() + " x " + img.getHeight());
	        logger.debug("Scaling image: " + xscale + " x " + yscale);
	        long start = System.currentTimeMillis();
	        // Create the scale transform
	        AffineTransform trans = new AffineTransform(new float[] { xscale, 0f , 0f, yscale});
	        // Nearest neighbour copies source pixels without blending, so no new colour values are
	        // introduced.
	        AffineTransformOp affineTransOp = new AffineTransformOp(trans, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
	        // The destination is sized to the transformed bounds of the source.
	        BufferedImage postTransImg = affineTransOp.createCompatibleDestImage(preTransImg, null);
	        // Create the transformed image
	        affineTransOp.filter(preTransImg, postTransImg);
			logger.debug("Post-transform size of image: " + postTransImg.getWidth() + " x " + postTransImg.getHeight() + " took " + (System.currentTimeMillis() - start) + "ms");
			// The scaled image is not cached, so every call rescales.
			return postTransImg;
		} else {
			return img;
		}
	}
	
	public ImageDocument createFromSubRange(int from, int to) throws SplittingException {
		try {
			// The temporary file is created beside the source, with prefix splitdoc_ and the
			// source file name as suffix; an image read from bytes has neither, so its file goes to
			// the default temp directory as .tif. Nothing here deletes it.
			return createFromSubRange(from, to, file == null ? File.createTempFile("splitdoc_", ".tif")
				: File.createTempFile("splitdoc_", file.getName(), file.getParentFile()));
		} catch (SplittingException e) {
			// Passes a splitting failure through unchanged instead of wrapping it again; only
			// temp-file creation failures are wrapped here.
			throw e;
		} catch (IOException e) {
			throw new SplittingException(e);
		}
	}

	public ImageDocument createFromSubRange(int from, int to, File newFile)
		throws SplittingException {
		try {
			// Only the lower bound and order are checked here; a page past the end fails while
			// reading and is wrapped. Example: from 2, to 4 gives indexes {2, 3, 4}.
			if (from < 0 || to < from || to-from+1 < 1)
				throw new SplittingException(
					"Invalid page range specified [" + from + "," + to + "]");
			int[] indexes = new int[to - from + 1];
			for (int i = 0; from + i <= to; i++) {
				indexes[i] = from + i;
			}
			return createFromIndexes(indexes, newFile);
		} catch (Exception e) {
			throw new SplittingException(e);
		}
	}
	
	/**
	 * Pages are written in the order given, and repeats are kept, so {2, 0, 0} yields a three-page
	 * file.
	 */
	public ImageDocument createFromIndexes(int[] indexes, File newFile) throws SplittingException {
		if (indexes == null || indexes.length < 1)
			throw new SplittingException("More than one index must be specified");
		OutputStream out = null;
		ImageOutputStream ios = null;
		try {
			Iterator iter = new TiffImage.TiffIterator(indexes);

			out = new FileOutputStream(newFile);
			ios = ImageIO.createImageOutputStream(out);
			TIFFImageWriter writer =
				new TIFFImageWriter(new TIFFImageWriterSpi());
			writer.setOutput(ios);

			// Metadata is looked up by the same position the iterator reads from, so counter i and
			// the iterator must advance together.
			IIOMetadata firstMetadata = reader.getImageMetadata(indexes[0]);
			IIOImage firstIIOImage = new IIOImage(
				(BufferedImage) iter.next(),
				null,
				firstMetadata);
			// A sequence must be prepared before the first writeToSequence and ended with
			// endWriteSequence.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(firstIIOImage, null);
			// the first page is already written; continue with its successor
			int i=1;
			while (iter.hasNext()) {
				IIOMetadata metaData = reader.getImageMetadata(indexes[i]);
				BufferedImage bim = (BufferedImage) iter.next();
				IIOImage iioImage = new IIOImage(bim, null, metaData);
				writer.writeToSequence(iioImage, null);
				i++;
			}
			writer.endWriteSequence();
			writer.dispose();
			// Streams are closed before the new file is reopened so every byte is flushed; the
			// second close in finally is tolerated by close.
			ios.close();
			out.close();
			// The new image inherits this image's cache limit.
			return new TiffImage(newFile, pageBuffer.maxEntries);
		} catch (Exception e) {
			throw new SplittingException(e);
		} finally {
			close(ios, out);
		}
	}

	/**
	 * Closes what a page writer opened; streams already closed are left so.
	 */
	private static void close(ImageOutputStream ios, OutputStream out) {
		try {
			if (ios != null) ios.close();
		} catch (Exception e) {
			// a second close of a cached image output stream fails, as its cache is already gone
			logger.debug("Image output stream already closed. " + e);
		}
		try {
			if (out != null) out.close();
		} catch (IOException e) {
			logger.debug("Failed to close output stream. " + e.getMessage());
		}
	}

	/**
	 * degrees[i] rotates the page indexes[i]; the iterator constructor rejects a null or empty
	 * array, so the loop runs at least once and the sequence is always prepared before it is
	 * ended.
	 */
	public ImageDocument rotate(int[] indexes, int[] degrees, File f) throws RotationException {
		OutputStream out = null;
		ImageOutputStream ios = null;
		try {

			Iterator iter = new TiffImage.TiffIterator(indexes);

			Interpolation interpolationNearest =
				Interpolation.getInstance(Interpolation.INTERP_NEAREST);
			
			out = new FileOutputStream(f);
			ios = ImageIO.createImageOutputStream(out);
			TIFFImageWriter writer = new TIFFImageWriter(new TIFFImageWriterSpi());
			writer.setOutput(ios);
			
			int i = 0;
			while (iter.hasNext()) {
				logger.debug("Image number " + i);
				TIFFImageMetadata pageMetadata = (TIFFImageMetadata) reader.getImageMetadata(indexes[i]);
				logger.info("Rotating TIFF page " + indexes[i] + " by " + degrees[i] + " degrees and adding to target file " + f.getName());
				// degrees must have at least as many entries as indexes.
				float rotateAngle = (float) Math.toRadians(degrees[i]);
				
				BufferedImage bi = (BufferedImage) iter.next();
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(bi);
				// The centre uses integer halves, so a 1701-pixel-wide page rotates about x =
				// 850.0.
				pb.add((float) (bi.getWidth() / 2));
				pb.add((float) (bi.getHeight() / 2));
				pb.add(rotateAngle);
				pb.add(interpolationNearest);
				
				IIOImage iioImage = new IIOImage(JAI.create("rotate", pb, null), null, pageMetadata);
				if (i==0) {
					writer.prepareWriteSequence(null);
				}
				writer.writeToSequence(iioImage, null);
				i++;
			}
			writer.endWriteSequence();
			writer.dispose();
			ios.close();
			out.close();
			return new TiffImage(f, pageBuffer.maxEntries);
		} catch (FileNotFoundException e) {
			throw new RotationException("An exception occurred whilst writing the rotated image to TIFFImageWriter" + this.getFile().getName(), e);
		} catch (IIOException e) {
			throw new RotationException("An exception occurred whilst trying to extract the meta data from the image " + this.getFile().getName(), e);
		} catch (IOException e) {
			throw new RotationException("An exception occurred whilst writing the rotated image to TIFFImageWriter" + this.getFile().getName(), e);
		} catch (Exception e) {
			throw new RotationException("An exception occurred whilst writing the rotated image to TIFFImageWriter: " + this.getFile().getName(), e);
		} finally {
			close(ios, out);
		}
	}

	/**
	 * Yields decoded pages through getImage, so iteration uses and fills the page cache. The array
	 * constructor keeps the caller's array itself rather than a copy.
	 */
	protected class TiffIterator implements Iterator {
		int currentIndex = 0;
		int[] range;

		public TiffIterator() {
			range = new int[getNumPages()];
			for (int i = 0; i < getNumPages(); i++) {
				range[i] = i;
			}
		}

		/**
		 * Covers from through to inclusively; from 3, to 5 gives {3, 4, 5}.
		 */
		public TiffIterator(int from, int to) {
			range = new int[to - from + 1];
			for (int i = 0; i <= to - from; i++) {
				range[i] = from + i;
			}
			currentIndex = 0;
		}

		public TiffIterator(int[] indexes) throws Exception {
			if (indexes == null || indexes.length == 0)
				throw new Exception("Range specified is null of has zero length");
			range = indexes;
			currentIndex = 0;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			if (currentIndex < range.length)
				return true;
			else
				return false;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			try {
				// The index advances before the read, so each call moves one entry forward
				// whatever the outcome.
				return getImage(range[currentIndex++]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Copies the cached pages in their current order into a buffer with the new limit, which
	 * governs evictions on later insertions.
	 */
	public void setBuffering(int i) {
		pageBuffer = new PageBuffer(this,this.pageBuffer, i); 
	}

	public File getFile() {
		return this.file;
	}

	public int getNumPages() {
		return this.numPages;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/** Ensure buffers are closed etc
	 * @throws Throwable 
	 */
	protected void finalize() throws Throwable {
		cleanup();
		super.finalize();
	}
	
	/**
	 * Disposal and closing have separate tries so one failure does not skip the other; after this,
	 * only cached pages can still be returned.
	 */
	public void cleanup() {
		try {
			reader.dispose();
		} catch (Exception e) {
			logger.debug("Failed to dispose of reader. Non-fatal error. " + e.getMessage());
		}
		try {
			fileInputStream.close();
		} catch (Exception e) {
			logger.debug("Failed to close file input stream. Non-fatal error. " + e.getMessage());
		}
	}

	/**
	 * An insertion-ordered LinkedHashMap, so eviction drops the page cached earliest and a cache
	 * hit does not refresh its place. With maxEntries 2, reading pages 0, 1, 0, 2 leaves {1, 2}.
	 */
	protected static class PageBuffer extends LinkedHashMap {
		private int maxEntries;
		final TiffImage owner;

		public PageBuffer(TiffImage image, int bufferSize) {
			owner = image;
			maxEntries = bufferSize;
		}

		public PageBuffer(TiffImage image, PageBuffer pb, int bufferSize) {
			super(pb);
			owner = image;
			maxEntries = bufferSize;
		}

		/**
		 * LinkedHashMap calls this after each put; returning true removes the single eldest entry.
		 * A limit of zero or less evicts every page as soon as it is stored.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			if (size() > maxEntries) {
				return true;
			}
			return false;
		}
	}
}
