/*
 * Checked exception for failed page rotation, which PdfImage.rotate throws on every call;
 * constructors only pass message and cause up.
 */
package com.quarodex.imaging;

/**
 * Thrown when a rotation exception occurs.
 *
 */
public class RotationException extends Exception{
	public RotationException() {
		super();
	}

	public RotationException(String message) {
		super(message);
	}

	public RotationException(Throwable cause) {
		super(cause);
	}

	public RotationException(String message, Throwable cause) {
		super(message, cause);
	}
}
