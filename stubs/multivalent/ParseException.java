/*
 * Stand-in for Multivalent's ParseException: a document that cannot be parsed.
 */
package multivalent;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
