/*
 * Stand-in for Multivalent's PDF media adaptor, handing on to PDFBox. parse builds, for the
 * document's "page" attribute (1-based, page 1 when absent), a page node that formats to the
 * page's size at 200 dots per inch (a Letter or A4 page is over 1600 pixels each way) and paints
 * the rendered page, on white, into its Context's Graphics2D.
 */
package multivalent.std.adaptor.pdf;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import multivalent.Behavior;
import multivalent.Context;
import multivalent.Document;
import multivalent.Node;
import multivalent.ParseException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDF extends Behavior {

	static final float DPI = 200f;

	public URI docURI;
	private File file;
	private PDFReader reader;

	public void setFile(File file) {
		this.file = file;
	}

	public PDFReader getReader() {
		return reader;
	}

	public void parse(Document doc) throws IOException, ParseException {
		if (reader == null) {
			reader = new PDFReader(file);
		}
		String pageAttr = doc.getAttr("page");
		int page = pageAttr == null ? 1 : Integer.parseInt(pageAttr);
		if (page < 1 || page > reader.getPageCnt()) {
			throw new ParseException("No page " + page + " in " + file);
		}
		doc.removeAllChildren();
		doc.appendChild(new PageNode(reader, page - 1));
	}

	static class PageNode extends Node {
		private PDFReader reader;
		private int index;

		PageNode(PDFReader reader, int index) {
			this.reader = reader;
			this.index = index;
		}

		public void formatBeforeAfter(int width, int height, Context cx) {
			PDPage page = reader.document.getPage(index);
			PDRectangle box = page.getCropBox();
			int w = Math.round(box.getWidth() * DPI / 72f);
			int h = Math.round(box.getHeight() * DPI / 72f);
			boolean quarterTurn = page.getRotation() % 180 != 0;
			bbox = new Rectangle(0, 0, quarterTurn ? h : w, quarterTurn ? w : h);
		}

		public void paintBeforeAfter(Rectangle docclip, Context cx) {
			cx.g.setColor(Color.WHITE);
			cx.g.fill(bbox);
			try {
				new PDFRenderer(reader.document).renderPageToGraphics(index, cx.g, DPI / 72f);
			} catch (IOException e) {
				throw new IllegalStateException("Could not render page " + (index + 1) + ": " + e.getMessage(), e);
			}
		}
	}
}
