package com.quarodex.imaging;

/**
 * Thrown when an outbound handler fails to deliver a document.
 */
public class CommunicationsException extends Exception {

	public CommunicationsException(String message) {
		super(message);
	}
}
