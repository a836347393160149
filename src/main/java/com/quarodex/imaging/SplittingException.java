/*
 * Checked exception for failed document splitting, thrown by PdfImage's page-copying methods and
 * used there to wrap lower-level errors.
 */
package com.quarodex.imaging;

public class SplittingException extends Exception {

	public SplittingException() {
		super();
	}

	public SplittingException(String message) {
		super(message);
	}

	public SplittingException(Throwable cause) {
		super(cause);
	}

	public SplittingException(String message, Throwable cause) {
		super(message, cause);
	}
}
