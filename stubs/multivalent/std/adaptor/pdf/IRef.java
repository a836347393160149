/*
 * Stand-in for Multivalent's PDF indirect reference, over a PDFBox COSObject.
 */
package multivalent.std.adaptor.pdf;

import org.apache.pdfbox.cos.COSObject;

public class IRef {

	final COSObject object;

	IRef(COSObject object) {
		this.object = object;
	}
}
