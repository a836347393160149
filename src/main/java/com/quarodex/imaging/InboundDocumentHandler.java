/*
 * Builds the inbound document sources named in configuration, starts them, and turns what they
 * deliver into Documents on the shared DocumentQueue. The constructor creates each poller and
 * blocker class by name and gives it the processing folder and this handler as its callback. run
 * then schedules the pollers on one Timer and starts each blocker on its own daemon thread.
 * Sources call back into receivedFile or receivedDocument, which tag each Document with an
 * outbound class and property map before enqueueing it.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.config.AbstractInboundConfig;
import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.InboundBlockerConfig;
import com.quarodex.imaging.config.InboundPollerConfig;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Starts the configured polled and blocking document sources and submits the
 * documents they deliver to the document queue.
 * 
 * 
 */
public class InboundDocumentHandler implements Runnable{

  private AbstractInboundConfig inboundConfig;
  private List inboundPollers = new LinkedList();

  private Timer timer;
  private int defaultInterval;
  private DocumentQueue inboundDocumentQueue;
  private static Logger logger = Logger.getLogger(InboundDocumentHandler.class.getName());
  private boolean isShuttingDown = false;
  private List inboundBlockers = new LinkedList();
  /**
   * One map shared by both single-argument receive methods; each call puts the same message_type
   * entry into it and passes this same instance on.
   */
  private HashMap propertyBag = new HashMap();
  
  public InboundDocumentHandler(DocumentQueue inboundDocumentQueue)
      throws Exception {
    timer = new Timer();
    inboundPollers = new LinkedList();
    this.inboundDocumentQueue = inboundDocumentQueue;

    // build up a list of all polled document sources
    Config config = Config.getInstance();
    List inboundPollerConfigs = config.getInboundPollers();
    List inboundBlockerConfigs = config.getInboundBlockers();
    for (int i = 0; i < inboundPollerConfigs.size(); i++) {
      InboundPollerConfig pollerConfig = (InboundPollerConfig) inboundPollerConfigs.get(i);
      // Each configured class name must name a class with a public no-argument constructor; any
      // failure to load, build or initialise a source leaves the constructor, so one bad entry
      // stops the whole handler being built.
      PolledInboundDocumentSource poller = (PolledInboundDocumentSource) Class.forName(
          pollerConfig.getClassname()).newInstance();
      poller.init(pollerConfig, config.getImageProcessingConfig().getFolder(), this);
      inboundPollers.add(poller);
    }
    // build up a list of all blocking document sources
    for (int i = 0; i < inboundBlockerConfigs.size(); i++) {
      InboundBlockerConfig blockerConfig = (InboundBlockerConfig) inboundBlockerConfigs.get(i);
      InboundDocumentSource blocker = (InboundDocumentSource) Class.forName(
              blockerConfig.getClassname()).newInstance();
      blocker.init(blockerConfig, config.getImageProcessingConfig().getFolder(), this);
      inboundBlockers.add(blocker);
    }
  }
  public void receivedFile(File file,String className,HashMap params) throws
          DocumentCreationException, QueueNotAcceptingException{
    logger.info("Received File: " + file.getName());
    Document doc = new Document(file);
    doc.setOutboundClass(className);
    doc.setPropertyBag(params);
    receivedDocument(doc,className,params);
  }
  public void receivedFile(File file) throws DocumentCreationException, QueueNotAcceptingException {
    logger.info("Received File: " + file.getName());
    new Document(file);
    String className = "default";
    propertyBag.put("message_type","imageprocessing");
    receivedFile(file,className,propertyBag);
  }

  public void receivedDocument(Document doc,String className,HashMap params) throws QueueNotAcceptingException {
    // When isShuttingDown is true the caller gets this exception, and the document is neither
    // queued nor moved.
    if (isShuttingDown) {
      throw new QueueNotAcceptingException("The system is shutting down.");
    }
    logger.info("Received Document: " + doc.getFilename());
    doc.setOutboundClass(className);
    doc.setPropertyBag(params);
    try {
      inboundDocumentQueue.enqueue(doc);
    }
    catch (QueueNotAcceptingException queueEx) {
      try {
        // A refused enqueue is not passed on: the document is moved to the RETRIABLE folder and
        // the method returns normally, so the calling source cannot tell it apart from a queued
        // document.
        String retriableFilename = FileUtil.moveDocumentToRetriable(doc);
        logger.warn("Moved " + doc.getFilename() + " to " + retriableFilename);
        doc.cleanup();
      }
      catch (IOException ioEx) {
        logger.error("Failed to backup file " + doc.getFilename() +
            " to RETRIABLE folder. The document will have to be moved manually upon startup.");
      }
    }
  }
  public void receivedDocument(Document doc)throws QueueNotAcceptingException{
    logger.info("Received Document: " + doc.getFilename());
    String className = "default";
    propertyBag.put("message_type","imageprocessing");
    receivedDocument(doc,className,propertyBag);
  }
  public void run() {
    // start all of the pollers
    for (int i = 0; i < inboundPollers.size(); i++) {
      PolledInboundDocumentSource poller = (PolledInboundDocumentSource) inboundPollers.get(i);
      // The first run is immediate, and later runs repeat with the poller's own interval as the
      // delay; all pollers share the one timer thread, so a slow poll delays the others.
      timer.schedule(poller, new Date(), poller.getPollInterval());
    }
    // start all of the blockers.
    for (int i = 0; i < inboundBlockers.size(); i++) {
      InboundDocumentSource blocker = (InboundDocumentSource) inboundBlockers.get(i);
      Thread t = new Thread(blocker);
      // Daemon threads do not keep the JVM alive, so blockers end with the process rather than
      // holding it open.
      t.setDaemon(true);
      t.start();
    }
    while (isShuttingDown) {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException e) {
        logger.warn("Thread was interrupted, service will continue.");
      }
    }
  }
  /**
   * Stops polling the polled document sources by cancelling their timer.
   * @param gracefully not used
   */
  public void shutdown(boolean gracefully) {
    logger.info("Tearing down all inbound sources");
    // Only the timer is cancelled, which stops all future polls; blocker threads are not touched
    // here.
    timer.cancel();
  }
}
