package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.util.FileUtil;
import com.quarodex.imaging.util.Mail;
import com.quarodex.imaging.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Image Processing Service
 * 
 */
public class ImageProcessingDaemon extends Thread {
  protected DocumentQueue inboundDocumentQueue;
  protected ImageProcessing imageProcessing;
  protected OutboundCommunications outboundCommunications;
  protected Config config;
  static Logger logger = Logger.getLogger(ImageProcessingDaemon.class.getName());
  protected OutboundCommunicationsHub outboundCommunicationsHub;
  /**
   * Set by shutdown() and read only by the outer loop of run(), so it takes effect once the queue
   * has been emptied.
   */
  protected boolean isShuttingDown = false;
  private InboundDocumentHandler inboundFolderHandler;

  public boolean isShuttingDown() {
    return isShuttingDown;
  }

  /**
   * Start image processing service as a command line application.
   */
  public static void main(String args[]) {
    ImageProcessingDaemon sys = new ImageProcessingDaemon();
    try {
      sys.init();
    }
    catch (InitialisationException e) {
      e.printStackTrace();
      System.exit(1);
    }
    // start() runs run() on a new thread, so main returns while processing carries on.
    sys.start();
  }
  /**
   * Initialise service.
   */
  public void init() throws InitialisationException {
    try {
      // Version and logging setup errors are only printed; startup continues with whatever logging
      // is in place.
      try {
        Package p = this.getClass().getPackage();
        // Manifest version attributes are absent when running from unpackaged classes, hence the
        // fallback text.
        String specVer = (p.getSpecificationVersion() == null) ? "Source build" : p
            .getSpecificationVersion();
        // Printed to stdout before log4j is configured, then logged again once it is.
        System.out.println("Specification Version : " + specVer);
        String implVer = (p.getImplementationVersion() == null) ? "Source build" : p
            .getImplementationVersion();
        System.out.println("Implementation Version : " + implVer);

        // The log4j file is named by the ipd.log4j.config system property, default log4j.cfg;
        // ipd.debug also adds a console appender.
        PropertyConfigurator.configure(System.getProperty("ipd.log4j.config", "log4j.cfg"));
        if (System.getProperty("ipd.debug") != null) {
          BasicConfigurator.configure();
        }
        logger.info("Specification Version : " + specVer);
        logger.info("Implementation Version : " + implVer);

      }
      catch (Exception e) {
        e.printStackTrace();
      }
      logger.info("Starting IPS ...");

      // Read configuration
      config = new Config();
      logger.debug("Generated outbound config:  " + config.getOutboundConfig());
      logger.debug("Generated image processing config: " + config.getImageProcessingConfig());
      // Instantiate and initialise components
      // Document queue
      inboundDocumentQueue = new DocumentQueue(3);
      // Set up outbound communications.
      outboundCommunicationsHub = new OutboundCommunicationsHub();
      outboundCommunicationsHub.init(config.getOutboundConfigWrapper(), config.getEncryptDecrypt());
      // Instantiate image processing
      imageProcessing = new ImageProcessing(config);

      // Set up local input folder.
      inboundFolderHandler = new InboundDocumentHandler(this.inboundDocumentQueue);
      // The inbound reader starts only after every other component has been built, so an earlier
      // failure leaves no source running.
      Thread inboundFolderThread = new Thread(inboundFolderHandler);
      inboundFolderThread.start();

      logger.debug("instantiation complete");
    }
    catch (Exception e) {
      logger.fatal("An exception was raised during initialization. Ensure configuration is correct.", e);
      // Every startup failure, configuration errors included, reaches the caller as
      // InitialisationException.
      throw new InitialisationException(e);
    }
  }
  /**
   * Main run thread of service.
   */
  public void run() {
    // TODO: set the number of retries on outbound communications as a
    // parameter in config
    int max_retries = 3;

    while (isShuttingDown == false) {
        // The document stays at the head of the queue while it is processed and is removed only
        // afterwards.
        Document currentDoc = inboundDocumentQueue.peek();
        // Process document
        while (currentDoc != null) {
          try {
            Date d1 = new Date();
            List docs = imageProcessing.processDocument(currentDoc);
            // Attempt communication.
            boolean succeeded = false;
            // Each pass resumes at the first document not yet sent. With an empty list nothing is
            // sent, succeeded stays false, and all three passes run without any failure report.
            int sent = 0;
            for (int retries = 0; retries < max_retries && !succeeded; retries++) {
              try {
                for (; sent < docs.size(); sent++) {
                  Document outboundDoc = (Document) docs.get(sent);
                  outboundCommunicationsHub.documentOutbound(outboundDoc);
                  outboundDoc.cleanup();
                  succeeded = true;
                }
              }
              catch (CommunicationsException e) {
                succeeded = false;
                logger.error("An exception was thrown whilst the system was communicating with Scrittura. ", e);
                // Only the third failed pass counts as a document failure; earlier passes are
                // retried at once, with no delay.
                if (retries == (max_retries - 1)) {
                  // This is the final retry, if it's failed:
                  // * Move the file to the FAILED folder
                  documentLevelFailure(currentDoc, e);
                  // The parts not sent are in the FAILED original; their own files go.
                  for (; sent < docs.size(); sent++) {
                    ((Document) docs.get(sent)).cleanup();
                  }
                }
              }
            }
            Date d2 = new Date();
            if (logger.isDebugEnabled()) {
              // Elapsed wall-clock time; d1 at 5000 and d2 at 6200 ms log 1200ms.
              logger.debug("Document took " + (d2.getTime() - d1.getTime()) + "ms to process");
            }
          }
          catch (FatalImageLibraryException e) {
            // A fatal library error stops the service, but the inner loop still takes any document
            // that peek returns.
            systemLevelFailure(currentDoc, e);
            shutdown(false);
          }
          catch (ImageLibraryException e) {
            // Only this document is moved aside; the loop carries on with the next one.
            documentLevelFailure(currentDoc, e);
          }
          // Catch any other exception.
          catch (Exception e) {
            // Unexpected errors are reported by mail, but the file is not moved to FAILED.
            logger.error("Exception caught in ImageProcessingDaemon run() thread. ", e);
            try {
              Mail.sendErrorMail(config.getLogConfig(),
                  "Unknown failure in Image Processing System", "An unknown error has occurred whilst processing an image.\n" +
                  currentDoc + "\n" +
                  // Stack trace such that it can be logged to file
                  // or output to screen
                  Util.stackTraceToString(e));
            }
            catch (Exception noSend) {
              logger.error("Exception was raised whilst trying to send mail reporting a problem.", noSend);
            }
          }
          // Remove the original document from the queue and free its resources.
          inboundDocumentQueue.removeFirst();
          currentDoc.cleanup();
          currentDoc = null;
          // Suggest a garbage collection after each document.
          System.gc();

          currentDoc = inboundDocumentQueue.peek();
        }
        try {
          // While the queue is empty it is polled once a second.
          Thread.sleep(1000L);
        }
        catch (Exception e) {
          // An interrupt does not stop this thread; only the shutdown flag does.
          logger.warn("InboundDocumentQueue poller was interrupted. Service will resume.", e);
        }
    }
    // Signal complete.
    logger.fatal("Shutdown complete.");
  }
  /**
   * This deals with problems that affect the whole system.
   * 
   * @param currentDoc
   *          the document currently being processed
   * @param e
   *          the exception that stopped document processing
   */
  private void systemLevelFailure(Document currentDoc, Exception e) {
    // Log original exception
    logger.fatal("A fatal exception occurred whilst the image was being processed: " + currentDoc.getFilename(),
        e);

    try {
      // The target is the processing folder plus /FAILED/ and the file name; folder /data/ips and
      // file a.tif give /data/ips/FAILED/a.tif.
      FileUtil.moveFile(currentDoc.getFile(), new File(config.getImageProcessingConfig().getFolder() +
          "/FAILED/" + currentDoc.getFilename()));
      logger.info(currentDoc.getFilename() + " was moved to the FAILED folder, advise manual action.");
    }
    // This is a double fault and should be logged carefully.
    catch (IOException iOEx) {
      // A failed move is only logged, and the mail below is still attempted.
      logger.error("IOException occurred whilst trying to move problem file " + currentDoc.getFilename() +
          " to the FAILED folder.", iOEx);
    }
    // Send email notifying administrator
    try {
      Mail.sendErrorMail(config.getLogConfig(), "Fatal Image Processing failure",
          "An fatal exception was raised whilst trying to process following image, service will NOT continue:\n" +
          currentDoc + "\n" +
          // Stack trace such that it can be logged to file
          // or output to screen
          Util.stackTraceToString(e));
      logger.info("An email was sent advising of problems processing " + currentDoc.getFilename());
    }
    // This is a double fault and should be logged carefully.
    catch (Exception noSend) {
      // Mail errors are swallowed so this handler never throws back into run().
      logger.error("Exception was raised whilst trying to send mail reporting a problem.", noSend);
    }
  }
  /**
   * This method deals with failures connected with only one document, the other
   * documents will be fine and will be unaffected.
   */
  private void documentLevelFailure(Document currentDoc, Exception e) {
    // Log original exception
    logger.error("Exception occurred whilst the image was being processed: " + currentDoc.getFilename(), e);
    try {
      // Same FAILED path rule as in systemLevelFailure.
      FileUtil.moveFile(currentDoc.getFile(), new File(config.getImageProcessingConfig().getFolder() +
          "/FAILED/" + currentDoc.getFilename()));
      logger.info(currentDoc.getFilename() + " was moved to the FAILED folder, advise manual action.");
    }
    // This is a double fault and should be logged carefully.
    catch (IOException ex) {
      logger.error("IOException occurred whilst trying to move problem file " + currentDoc.getFilename() +
          " to the FAILED folder.", ex);
    }
    // Send email notifying administrator
    try {
      Mail.sendErrorMail(config.getLogConfig(), "Image Processing failure",
          "An exception was raised whilst trying to process following image:\n" +
          currentDoc + "\n" +
          // Stack trace such that it can be logged to file
          // or output to screen
          Util.stackTraceToString(e));
      logger.info("An email was sent advising of problems processing " + currentDoc.getFilename());
    }
    // This is a double fault and should be logged carefully.
    catch (Exception noSend) {
      logger.error("Exception was raised whilst trying to send mail reporting a problem.", noSend);
    }
  }

  /**
   * Switches on shutdown.
   */
  public void shutdown(boolean gracefully) {
    // stop inbound document queuing.
    inboundFolderHandler.shutdown(gracefully);
    // The gracefully flag is passed unchanged to both the inbound handler and the queue.
    inboundDocumentQueue.shutdown(gracefully);
    isShuttingDown = true;
  }
}
