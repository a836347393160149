/*
 * Stand-in for Java Advanced Imaging's JAI operation registry. It runs, at once and with Java 2D
 * and Image I/O, the operations the code asks for: "tiff" (one page of a TIFF file, at the
 * directory offset its TIFFDecodeParam holds, with the next offset in the "tiff_directory"
 * property), "lookup" (samples mapped through a byte table), "rotate" (about a point, by radians,
 * nearest neighbour, over the rotated bounds), "convolve" (a KernelJAI, edges copied outward) and
 * "BMP" (a BMP file).
 */
package javax.media.jai;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFDirectory;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class JAI {

	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object value) {
			return value instanceof BorderExtender;
		}
	};

	public static RenderedOp create(String name, RenderedImage source, Object param) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source);
		pb.add(param);
		return create(name, pb, null);
	}

	public static RenderedOp create(String name, ParameterBlock pb) {
		return create(name, pb, null);
	}

	/**
	 * The hints argument is ignored in this stub, so a KEY_BORDER_EXTENDER hint passed here
	 * changes nothing.
	 */
	public static RenderedOp create(String name, ParameterBlock pb, RenderingHints hints) {
		Hashtable properties = new Hashtable();
		BufferedImage result;
		try {
			if (name.equalsIgnoreCase("tiff")) {
				result = readTiff((FileSeekableStream) pb.getObjectParameter(0),
					(TIFFDecodeParam) pb.getObjectParameter(1), properties);
			} else if (name.equalsIgnoreCase("BMP")) {
				FileSeekableStream stream = (FileSeekableStream) pb.getObjectParameter(0);
				stream.seek(0);
				result = ImageIO.read(stream);
			} else if (name.equalsIgnoreCase("lookup")) {
				result = lookup((BufferedImage) pb.getRenderedSource(0), (LookupTableJAI) pb.getObjectParameter(0));
			} else if (name.equalsIgnoreCase("rotate")) {
				result = rotate((BufferedImage) pb.getRenderedSource(0), pb.getFloatParameter(0),
					pb.getFloatParameter(1), pb.getFloatParameter(2));
			} else if (name.equalsIgnoreCase("convolve")) {
				result = convolve((BufferedImage) pb.getRenderedSource(0), (KernelJAI) pb.getObjectParameter(0));
			} else {
				throw new IllegalArgumentException("Operation not supported: " + name);
			}
		} catch (IOException e) {
			throw new RuntimeException("Operation " + name + " failed: " + e.getMessage(), e);
		}
		return result == null ? null : new RenderedOp(result, properties);
	}

	private static BufferedImage readTiff(FileSeekableStream stream, TIFFDecodeParam param, Hashtable properties)
			throws IOException {
		stream.seek(0);
		ImageInputStream iis = new MemoryCacheImageInputStream(stream);
		iis.setByteOrder(iis.readByte() == 'M' ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		iis.skipBytes(3);
		// walk the chain of image file directories: each one ends with the next one's offset
		List offsets = new ArrayList();
		long offset = iis.readUnsignedInt();
		while (offset != 0 && !offsets.contains(new Long(offset))) {
			offsets.add(new Long(offset));
			iis.seek(offset);
			iis.seek(offset + 2 + 12L * iis.readUnsignedShort());
			offset = iis.readUnsignedInt();
		}
		int page = param.getIFDOffset() == 0 ? 0 : offsets.indexOf(new Long(param.getIFDOffset()));
		if (page < 0) {
			throw new IOException("No TIFF directory at offset " + param.getIFDOffset());
		}
		long next = page + 1 < offsets.size() ? ((Long) offsets.get(page + 1)).longValue() : 0;
		properties.put("tiff_directory", new TIFFDirectory(next));
		iis.seek(0);
		ImageReader reader = (ImageReader) ImageIO.getImageReaders(iis).next();
		try {
			reader.setInput(iis);
			return reader.read(page);
		} finally {
			reader.dispose();
		}
	}

	private static BufferedImage lookup(BufferedImage src, LookupTableJAI table) {
		byte[] data = table.getByteData();
		Raster in = src.getRaster();
		int bands = in.getNumBands();
		ComponentColorModel cm = new ComponentColorModel(src.getColorModel().getColorSpace(),
			src.getColorModel().hasAlpha(), false, src.getColorModel().getTransparency(), DataBuffer.TYPE_BYTE);
		WritableRaster out = cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight());
		for (int y = 0; y < src.getHeight(); y++) {
			for (int x = 0; x < src.getWidth(); x++) {
				for (int b = 0; b < bands; b++) {
					out.setSample(x, y, b, data[in.getSample(x, y, b)] & 0xff);
				}
			}
		}
		return new BufferedImage(cm, out, false, null);
	}

	private static BufferedImage rotate(BufferedImage src, float x, float y, float angle) {
		AffineTransform rotation = AffineTransform.getRotateInstance(angle, x, y);
		Rectangle2D bounds = rotation.createTransformedShape(
			new Rectangle2D.Float(0, 0, src.getWidth(), src.getHeight())).getBounds2D();
		AffineTransform transform = AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY());
		transform.concatenate(rotation);
		ColorModel cm = src.getColorModel();
		BufferedImage dst = new BufferedImage(cm, cm.createCompatibleWritableRaster(
			(int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight())),
			src.isAlphaPremultiplied(), null);
		new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, dst);
		return dst;
	}

	/**
	 * This stub always copies edge samples outward, whether or not a BorderExtender hint was
	 * given. In JAI, a convolve with no border extender does not compute the edge pixels that the
	 * kernel cannot cover.
	 */
	private static BufferedImage convolve(BufferedImage src, KernelJAI kernel) {
		int w = src.getWidth(), h = src.getHeight();
		int kw = kernel.getWidth(), kh = kernel.getHeight();
		float[] k = kernel.getKernelData();
		Raster in = src.getRaster();
		WritableRaster out = in.createCompatibleWritableRaster();
		for (int b = 0; b < in.getNumBands(); b++) {
			int max = (1 << in.getSampleModel().getSampleSize(b)) - 1;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float sum = 0;
					for (int j = 0; j < kh; j++) {
						int sy = Math.min(h - 1, Math.max(0, y + j - kernel.getYOrigin()));
						for (int i = 0; i < kw; i++) {
							int sx = Math.min(w - 1, Math.max(0, x + i - kernel.getXOrigin()));
							sum += k[j * kw + i] * in.getSample(sx, sy, b);
						}
					}
					out.setSample(x, y, b, Math.min(max, Math.max(0, Math.round(sum))));
				}
			}
		}
		return new BufferedImage(src.getColorModel(), out, src.isAlphaPremultiplied(), null);
	}
}
