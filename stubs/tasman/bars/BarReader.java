/*
 * Stand-in for the TasBar SDK's BarReader, handing the reading on to ZXing. Each symbology
 * enabled in the ReadOptions that ZXing reads becomes a format to look for (Code 128, Code 39,
 * Code 93, Codabar, EAN-13, EAN-8, I2of5, UPC-A, UPC-E, PDF417, DataMatrix; Code 11, Code 32,
 * Patch and Telepen are read by nothing here). The scan directions choose the orientations that
 * 1-D barcodes are accepted in: east (left to right) and west on the image as it is, north (bottom
 * to top) and south on the image turned a quarter clockwise. +2 and +5 let the EAN/UPC
 * supplementals of that length through. Every barcode comes back with its text, supplemental,
 * bounding rectangle and start and end edges in the image's coordinates; a 1-D barcode's edges
 * are drawn a third of its length high, as ZXing reports only its scan line.
 */
package tasman.bars;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

public class BarReader {

	private BufferedImage image;

	public BarReader(Image image) {
		if (image instanceof BufferedImage) {
			this.image = (BufferedImage) image;
		} else {
			// a toolkit image is loaded fully before it is drawn
			Image loaded = new ImageIcon(image).getImage();
			this.image = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = this.image.createGraphics();
			g.drawImage(loaded, 0, 0, null);
			g.dispose();
		}
	}

	public BarCode[] readBars(ReadOptions options) {
		List oneD = new ArrayList();
		List twoD = new ArrayList();
		addIf(options.code128, BarcodeFormat.CODE_128, oneD);
		addIf(options.code39, BarcodeFormat.CODE_39, oneD);
		addIf(options.code93, BarcodeFormat.CODE_93, oneD);
		addIf(options.codeCodabar, BarcodeFormat.CODABAR, oneD);
		addIf(options.codeEAN13, BarcodeFormat.EAN_13, oneD);
		addIf(options.codeEAN8, BarcodeFormat.EAN_8, oneD);
		addIf(options.codeI2of5, BarcodeFormat.ITF, oneD);
		addIf(options.codeUPCa, BarcodeFormat.UPC_A, oneD);
		addIf(options.codeUPCe, BarcodeFormat.UPC_E, oneD);
		addIf(options.codePDF417, BarcodeFormat.PDF_417, twoD);
		addIf(options.codeDataMatrix, BarcodeFormat.DATA_MATRIX, twoD);
		if (oneD.isEmpty() && twoD.isEmpty()) {
			throw new IllegalArgumentException("No symbology that this reader can read is enabled.");
		}
		if (!oneD.isEmpty() && !(options.readEast || options.readWest || options.readNorth || options.readSouth)) {
			throw new IllegalArgumentException("No scan direction is enabled.");
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		List found = new ArrayList();
		if (!twoD.isEmpty()) {
			decode(pixels, w, h, false, twoD, true, true, true, options, found);
		}
		if (!oneD.isEmpty() && (options.readEast || options.readWest)) {
			decode(pixels, w, h, false, oneD, options.readEast, options.readWest, false, options, found);
		}
		if (!oneD.isEmpty() && (options.readNorth || options.readSouth)) {
			int[] turned = new int[w * h];
			for (int y = 0; y < w; y++) {
				for (int x = 0; x < h; x++) {
					turned[y * h + x] = pixels[(h - 1 - x) * w + y];
				}
			}
			decode(turned, h, w, true, oneD, options.readNorth, options.readSouth, false, options, found);
		}
		return (BarCode[]) found.toArray(new BarCode[found.size()]);
	}

	private static void addIf(boolean enabled, BarcodeFormat format, List formats) {
		if (enabled) {
			formats.add(format);
		}
	}

	/**
	 * Reads every barcode of the given formats in the pixels, keeping those read forwards
	 * (orientation 0) or backwards (180) as asked. turned says the pixels are the image turned a
	 * quarter clockwise, whose points are turned back. ZXing finds a 2-D symbol near the middle of
	 * what it looks at, so for 2-D symbols (area) nine overlapping windows of half the size are
	 * looked at too.
	 */
	private void decode(int[] pixels, int w, int h, boolean turned, Collection formats, boolean forwards,
			boolean backwards, boolean area, ReadOptions options, List found) {
		Map hints = new HashMap();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		List windows = new ArrayList();
		windows.add(new int[] {0, 0, w, h});
		for (int j = 0; area && j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				windows.add(new int[] {i * (w / 4), j * (h / 4), w / 2, h / 2});
			}
		}
		List texts = new ArrayList();
		for (int n = 0; n < windows.size(); n++) {
			int[] window = (int[]) windows.get(n);
			Result[] results;
			try {
				results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
					n == 0 ? bitmap : bitmap.crop(window[0], window[1], window[2], window[3]), hints);
			} catch (NotFoundException e) {
				continue;
			}
			for (int i = 0; i < results.length; i++) {
				if (texts.contains(results[i].getText())) {
					continue;
				}
				texts.add(results[i].getText());
				BarCode bar = barCode(results[i], window[0], window[1], w, turned, forwards, backwards, area, options);
				if (bar != null) {
					found.add(bar);
				}
			}
		}
	}

	/**
	 * The BarCode for a result read at (dx, dy) of pixels w wide, or null if it is a 1-D barcode
	 * read in an orientation that is not asked for.
	 */
	private static BarCode barCode(Result result, int dx, int dy, int w, boolean turned, boolean forwards,
			boolean backwards, boolean area, ReadOptions options) {
		Map metadata = result.getResultMetadata() == null ? new HashMap() : result.getResultMetadata();
		// ZXing gives no orientation for a barcode read as it stands
		Object orientation = metadata.containsKey(ResultMetadataType.ORIENTATION)
			? metadata.get(ResultMetadataType.ORIENTATION) : new Integer(0);
		if (!area && !((forwards && new Integer(0).equals(orientation)) || (backwards && new Integer(180).equals(orientation)))) {
			return null;
		}
		ResultPoint[] points = result.getResultPoints();
		double[] xs = new double[points.length];
		double[] ys = new double[points.length];
		for (int p = 0; p < points.length; p++) {
			double x = points[p].getX() + dx;
			double y = points[p].getY() + dy;
			xs[p] = turned ? y : x;
			ys[p] = turned ? w - 1 - x : y;
		}
		BarcodeFormat format = result.getBarcodeFormat();
		Line2D[] edges;
		if (format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.PDF_417) {
			int last = points.length - 1;
			edges = new Line2D[] {new Line2D.Double(xs[0], ys[0], xs[1], ys[1]),
				new Line2D.Double(xs[last - 1], ys[last - 1], xs[last], ys[last])};
		} else {
			edges = edgesAcross(xs, ys, 0);
		}
		String extension = (String) metadata.get(ResultMetadataType.UPC_EAN_EXTENSION);
		BarCode supplemental = null;
		if (extension != null && ((extension.length() == 2 && options.plus2) || (extension.length() == 5 && options.plus5))) {
			// the supplemental's own scan line follows the main one in the points
			Line2D[] supplementalEdges = points.length >= 4 ? edgesAcross(xs, ys, 2) : edges;
			supplemental = new BarCode("SUPPLEMENTAL", extension, null, supplementalEdges[0], supplementalEdges[1]);
		}
		return new BarCode(format.toString(), result.getText(), supplemental, edges[0], edges[1]);
	}

	/**
	 * The edges of a 1-D barcode read along the scan line from point a to point a + 1: lines across
	 * it at its two ends, a third of its length long.
	 */
	private static Line2D[] edgesAcross(double[] xs, double[] ys, int a) {
		double dx = (xs[a + 1] - xs[a]) / 6;
		double dy = (ys[a + 1] - ys[a]) / 6;
		return new Line2D[] {new Line2D.Double(xs[a] + dy, ys[a] - dx, xs[a] - dy, ys[a] + dx),
			new Line2D.Double(xs[a + 1] + dy, ys[a + 1] - dx, xs[a + 1] - dy, ys[a + 1] + dx)};
	}
}
