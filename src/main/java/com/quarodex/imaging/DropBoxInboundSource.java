/*
 * Polls one directory and passes on each TIFF or PDF file it finds. Each file is copied into a
 * temporary file in the processing folder, the original is deleted, and the copy is handed to the
 * callback together with the outbound class and a property bag. init must run before run, because
 * it sets the directory, intervals, callback and bag that every poll uses.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.config.InboundPollerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DropBoxInboundSource extends PolledInboundDocumentSource {
	private File path;
	static Logger logger = Logger.getLogger(DropBoxInboundSource.class);
	private OutboundCommunications outboundHandler = null;
	private String outboundClass = null;
	private HashMap propertyBag;

	public DropBoxInboundSource() {
	}

	/**
	 * Reads and checks the poller parameters, throwing InitialisationException on the first one
	 * that is missing or invalid.
	 */
	public void init(InboundPollerConfig config, String processingFolder, InboundDocumentHandler callback) throws InitialisationException {
		Map params = config.getParams();

		String path = (String)params.get("path");
		if (path == null)
			throw new InitialisationException("Required parameter 'path' was null");
		this.path = new File(path);
		if (!(this.path.isDirectory()))
			throw new InitialisationException(path + " is not a valid directory.");

		try {
			// A missing or non-numeric value makes parseInt throw. The error is rethrown as an
			// InitialisationException, so "30" is accepted but "30s" or no value at all fails.
			this.pollInterval = Integer.parseInt((String)params.get("poll-interval"));
		} catch (Exception e) {
			throw new InitialisationException("Exception occurred whilst initialising " + getClass().getName() + " poll-interval", e);
		}

		try {
			this.sleepInterval = Integer.parseInt((String)params.get("sleep-interval"));
		} catch (Exception e) {
			throw new InitialisationException("Exception occurred whilst initialising " + getClass().getName() + " sleep-interval", e);
		}

		this.description = ((String)params.get("description"));
		if (this.description == null)
			throw new InitialisationException("Required parameter 'description' was null");

		this.processingFolder = processingFolder;
		if (this.processingFolder == null) {
			throw new InitialisationException("processingFolder was null");
		}

		this.outboundClass = ((String)params.get("outbound-class"));
		// A missing or whitespace-only outbound class falls back to "default".
		if ((this.outboundClass == null) || (this.outboundClass.trim().length() == 0))
			this.outboundClass = "default";
		this.callback = callback;

		String passvalue = config.getPassthruEnabled();
		logger.debug("pass thru value is " + passvalue);
		// Passthru counts as enabled when the trimmed value matches "true" in any case, so " TRUE
		// " enables it; when enabled, passthru values are required.
		if ((passvalue != null) && passvalue.trim().equalsIgnoreCase("true") && 
				(config.getPassthru() == null)) {
			throw new InitialisationException("Passthru is enabled.  But values are not specified");
		}
		// One map is built here, and the same instance is passed to the callback for every file
		// delivered by later polls.
		this.propertyBag = new HashMap();
		this.propertyBag.put("message_type", "imageprocessing");
		if ((passvalue != null) && passvalue.trim().equalsIgnoreCase("true")) {
			logger.debug("passthru is enabled");
			this.propertyBag.put("passthru", config.getPassthru());
			logger.debug("passthru hashmap is set");
		}
	}

	public void run() {
		try {
			File[] files = this.path.listFiles();

			// listFiles returns null when the path is not a readable directory. The poll then
			// stops through the outer catch.
			if (files == null) {
				throw new IOException("I/O Error occurred. '" + this.path + "' possibly not a valid path?");
			}

			for (int i = 0; i < files.length; ++i) {
				logger.debug("Found file :" + files[i].getName());
				// The name is lowercased before the extension test, so "SCAN.TIF" matches. Files
				// with other extensions are left in the folder untouched.
				if ((files[i].getName().toLowerCase().endsWith(".tif")) || (files[i].getName().toLowerCase().endsWith(".tiff")) || (files[i].getName().toLowerCase().endsWith(".pdf")))
				{
					FileInputStream inputStream;
					FileChannel sourceChannel;
					FileChannel destinationChannel;
					try {
						inputStream = new FileInputStream(files[i]);
						sourceChannel = inputStream.getChannel();
					} catch (FileNotFoundException ex) {
						// A file that cannot be opened, for example one still locked by its
						// writer, is skipped on this pass and picked up by a later poll.
						logger.info("Could not access file " + files[i].getName() + ", will retry later.");
						continue;
					}

					File temp;
					FileOutputStream outputStream = null;
					try {
						// The source file name becomes the temp file's suffix, so the temp name
						// ends with the original extension.
						temp = File.createTempFile("scrittura_", files[i].getName(), new File(this.processingFolder));
						outputStream = new FileOutputStream(temp);
						destinationChannel = outputStream.getChannel();

						// One call may move fewer bytes than asked, so it repeats until all are copied.
						for (long n = 0L; n < sourceChannel.size(); n += sourceChannel.transferTo(n, sourceChannel.size() - n, destinationChannel));
					} finally {
						sourceChannel.close();
						if (outputStream != null) outputStream.close();
					}

					// The source is deleted only after the whole copy is written. If deletion
					// fails, the copy is removed and the source stays for the next poll, so the
					// callback gets a file only once its source is gone.
					if (!(files[i].delete())) {
						logger.warn("File " + files[i].getPath() + " failed to be deleted, abandoning transfer will retry later.");
						temp.delete();
					} else {
						this.callback.receivedFile(temp, this.outboundClass, this.propertyBag);
					}
				}
			}
		} catch (Exception e) {
			// An exception from any file ends the whole poll, and the files not yet reached wait
			// for the next run.
			logger.error("Exception raised whilst polling folder " + this.path, e);
		}
	}
}
