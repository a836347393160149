/*
 * Stand-in for the TasBar SDK's BarCode: one barcode found by BarReader, in image coordinates.
 */
package tasman.bars;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class BarCode {

	private String format;
	private String text;
	private BarCode supplemental;
	private Line2D startEdge;
	private Line2D endEdge;

	BarCode(String format, String text, BarCode supplemental, Line2D startEdge, Line2D endEdge) {
		this.format = format;
		this.text = text;
		this.supplemental = supplemental;
		this.startEdge = startEdge;
		this.endEdge = endEdge;
	}

	public String getString() {
		return text;
	}

	public boolean hasSupplemental() {
		return supplemental != null;
	}

	public BarCode getSupplemental() {
		return supplemental;
	}

	public Line2D getBarsStartEdge() {
		return startEdge;
	}

	public Line2D getBarsEndEdge() {
		return endEdge;
	}

	public Rectangle getBoundingRect() {
		Rectangle rect = startEdge.getBounds();
		rect.add(endEdge.getBounds());
		return rect;
	}

	public String toString() {
		Rectangle r = getBoundingRect();
		return format + ": " + text + " at [" + r.x + "," + r.y + " " + r.width + "x" + r.height + "]";
	}
}
