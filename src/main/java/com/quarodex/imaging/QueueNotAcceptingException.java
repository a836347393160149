/*
 * Checked exception with the four standard Exception constructors, each forwarding its message and
 * cause; its main method does nothing.
 */
package com.quarodex.imaging;

public class QueueNotAcceptingException extends Exception {

	public QueueNotAcceptingException() {
	}

	public QueueNotAcceptingException(String message) {
		super(message);
	}

	public QueueNotAcceptingException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueueNotAcceptingException(Throwable cause) {
		super(cause);
	}

	public static void main(String[] args) {

	}

}
