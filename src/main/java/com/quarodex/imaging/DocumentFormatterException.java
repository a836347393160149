/*
 * Checked exception that DocumentFormatter throws when creating, splitting or rotating its
 * document fails.
 */
package com.quarodex.imaging;

public class DocumentFormatterException extends java.lang.Exception {

	public DocumentFormatterException() {
		super();
	}
	public DocumentFormatterException(String s) {
		super(s);
	}
	public DocumentFormatterException(String s, Throwable t) {
		super(s,t);
	}
	public DocumentFormatterException(Throwable t) {
		super(t);
	}
}
