package com.quarodex.imaging;

import com.quarodex.imaging.config.InboundBlockerConfig;

import java.util.Map;

/**
 * Superclass for document sources that block whilst waiting for documents and
 * run on their own thread.
 * 
 */
public abstract class InboundDocumentSource implements Runnable {
  protected InboundDocumentHandler callback;
  protected String processingFolder;
  protected InboundBlockerConfig config;

  /**
   * Get the inbound source ready to start listening for documents.
   * @param config the source's configuration, whose params are passed on to the Map-based init
   * @param processingFolder the folder that the Documents will be stored in whilst they pass through the system
   * @param callback the InboundDocumentHandler that this will callback after creating each Document.
   * @throws InitialisationException if something prevents the Source from becomming operational.
   */
  public void init(InboundBlockerConfig config, String processingFolder, InboundDocumentHandler callback)
      throws InitialisationException {
    // Fields are set before the hook runs so subclasses can use them there.
    this.config = config;
    this.processingFolder = processingFolder;
    this.callback = callback;
    // Subclasses read their settings from the configuration's params map through this overload.
    this.init(config.getParams(), processingFolder, callback);   
  }
  /**
   * Hook for subclasses; does nothing by default.
   */
  public void init(Map params, String processingFolder, InboundDocumentHandler callback) throws
          InitialisationException {
  }

}
