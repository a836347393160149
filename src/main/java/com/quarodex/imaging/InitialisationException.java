package com.quarodex.imaging;

/**
 * Thrown when a part of the service cannot be set up from its configuration.
 */
public class InitialisationException extends Exception {

	public InitialisationException(String message) {
		super(message);
	}

	public InitialisationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InitialisationException(Throwable cause) {
		super(cause);
	}
}
