/*
 * Stand-in for JAI's codec FileSeekableStream: a seekable input stream over a file, read by the
 * javax.media.jai stand-in's "tiff" and "BMP" operations.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileSeekableStream extends InputStream {

	private RandomAccessFile file;

	public FileSeekableStream(String name) throws IOException {
		file = new RandomAccessFile(name, "r");
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	public void close() throws IOException {
		file.close();
	}
}
