/*
 * Stand-in for Multivalent's PDF dictionary: a map from key names to values (names as String,
 * indirect references as IRef, dictionaries and streams as Dict, arrays as List). A stream's Dict
 * keeps the PDFBox stream it came from.
 */
package multivalent.std.adaptor.pdf;

import java.util.LinkedHashMap;

import org.apache.pdfbox.cos.COSDictionary;

public class Dict extends LinkedHashMap {

	final COSDictionary cos;

	Dict(COSDictionary cos) {
		this.cos = cos;
	}
}
