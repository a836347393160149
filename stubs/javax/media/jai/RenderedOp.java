/*
 * Stand-in for JAI's RenderedOp: the result of a javax.media.jai stand-in operation, computed at
 * once and held as a BufferedImage with the operation's properties.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class RenderedOp extends BufferedImage {

	RenderedOp(BufferedImage image, Hashtable properties) {
		super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), properties);
	}

	public BufferedImage getAsBufferedImage() {
		return this;
	}
}
