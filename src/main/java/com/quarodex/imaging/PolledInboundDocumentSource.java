package com.quarodex.imaging;

import com.quarodex.imaging.config.InboundPollerConfig;

import java.util.Map;
import java.util.TimerTask;

/**
 * An inbound document source which, unlike a callback based inbound source,
 * starts itself and is run on an interval.
 * 
 */
public abstract class PolledInboundDocumentSource extends TimerTask {

  /**
   * As a TimerTask, run() is left to subclasses, and the Timer calls it each time the task fires.
   */
  protected InboundDocumentHandler callback;

  protected String processingFolder;

  protected InboundPollerConfig config;

  protected String description;
  
  /**
   * Both intervals stay 0 until their setters are called. Their units are not fixed in this class.
   */
  protected int pollInterval;
  
  protected int sleepInterval;
 
  /**
   * Stores the global information, then calls init(Map, String, InboundDocumentHandler) with the configured parameters.
   * 
   * @param config The basic configuration info taken from the main configuration file.
   * @param processingFolder Folder which is being monitored for incoming documents.
   * @param callback The callback which is to be called whenever a new document is received.
   * @throws InitialisationException
   */
  public void init(InboundPollerConfig config, String processingFolder,
      InboundDocumentHandler callback) throws InitialisationException {
    // The fields are set before the subclass hook runs, so an override of init(Map, String,
    // InboundDocumentHandler) can already read config, processingFolder and callback.
    this.config = config;
    this.processingFolder = processingFolder;
    this.callback = callback;
    this.init(config.getParams(), processingFolder, callback);
  }

  /**
   * Allows the implementor to initialise itself.
   * @param params A set of parameters, a map of the configuration item names and values. Taken from the configuration file.
   * @param processingFolder The destination folder which this class must write the images into.
   * @param callback The callback which this class must inform whenever a new document has been added to the system.
   * @throws InitialisationException
   */
  public void init(Map params,String processingFolder, InboundDocumentHandler callback) throws InitialisationException {
	  // default implementation, override to implement initialisation.
  }

  public String getDescription() {
    return description;
  }

  public int getPollInterval() {
    return pollInterval;
  }

  public int getSleepInterval() {
    return sleepInterval;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setPollInterval(int pollInterval) {
    this.pollInterval = pollInterval;
  }

  public void setSleepInterval(int sleepInterval) {
    this.sleepInterval = sleepInterval;
  }

}
