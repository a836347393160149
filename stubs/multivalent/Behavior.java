/*
 * Stand-in for Multivalent's Behavior factory: the only behaviour the code asks for is the PDF
 * media adaptor, "AdobePDF".
 */
package multivalent;

import java.util.Map;

import multivalent.std.adaptor.pdf.PDF;

public class Behavior {

	public static Behavior getInstance(String name, String classname, Object children, Map attrs, Object layer) {
		if (!"AdobePDF".equals(classname)) {
			throw new IllegalArgumentException("No behavior " + classname);
		}
		return new PDF();
	}
}
