package com.quarodex.imaging;

/**
 * Thrown when a Document cannot be created from an image file or message.
 */
public class DocumentCreationException extends Exception {

	public DocumentCreationException(String message) {
		super(message);
	}

	public DocumentCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
