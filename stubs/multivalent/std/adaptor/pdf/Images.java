/*
 * Stand-in for Multivalent's PDF image decoder, handing on to PDFBox. A bilevel image comes back
 * as a one-bit raster with 0 for white and 1 for black (the callers lay a {white, black} palette
 * over it); other images come back as PDFBox decodes them. The stream is decoded from the
 * image's own dictionary, so the input stream and background colour are not needed.
 */
package multivalent.std.adaptor.pdf;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Images {

	public static BufferedImage createImage(Dict dict, InputStream in, Color background, PDFReader reader)
			throws IOException {
		PDImageXObject image = new PDImageXObject(new PDStream((COSStream) dict.cos), null);
		BufferedImage decoded = image.getImage();
		if (image.getBitsPerComponent() != 1) {
			return decoded;
		}
		BufferedImage bilevel = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		WritableRaster raster = bilevel.getRaster();
		for (int y = 0; y < decoded.getHeight(); y++) {
			for (int x = 0; x < decoded.getWidth(); x++) {
				int rgb = decoded.getRGB(x, y);
				int grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
				raster.setSample(x, y, 0, grey < 128 ? 1 : 0);
			}
		}
		return bilevel;
	}
}
