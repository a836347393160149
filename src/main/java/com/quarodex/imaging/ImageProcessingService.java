package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;

import org.apache.log4j.Logger;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * This class is used to wrap the ImageProcessingDaemon as a service using Java Service Wrapper.
 */
public class ImageProcessingService extends ImageProcessingDaemon  implements WrapperListener {
  static Logger logger = Logger.getLogger(ImageProcessingService.class.getName());
  
  private DocumentQueue inboundDocumentQueue;
  private ImageProcessing imageProcessing;
  private OutboundCommunications outboundCommunications;
  private Config config;
  private ImageProcessingService sys;
  
  /**
   * Start image processing service under the Java Service Wrapper.
   */
  public static void main( String[] args ) { 
    // The wrapper calls start(args) on this listener, and later stop(int) and controlEvent(int).
    WrapperManager.start( new ImageProcessingService(), args );  
  }
  
  /**
   * Start image processing service as a service.
   */
  public Integer start(String[] args) {
    sys = new ImageProcessingService();
    try {
      sys.init();
    }
    catch (InitialisationException ie) {
      System.err.println("Initialisation failed: "+ie.getMessage());
      ie.printStackTrace();
      logger.fatal(ie.getMessage(), ie);
      // A non-null return makes the wrapper exit with that code.
      return new Integer( 1 );
    }
    sys.start();
    // Null reports a successful start; run() continues on its own thread.
    return null;
  }

  /**
   * Stop the daemon.
   * 
   * @see org.tanukisoftware.wrapper.WrapperListener#stop(int)
   * Returning the given code should let the exit process continue.
   */
  public int stop( int code ) {
    System.out.println( "Stopping!" );
    logger.fatal("Shutting down.");
    // Asks the wrapper to wait up to 60000 ms more before treating the stop as hung.
    WrapperManager.signalStopping( 60000 );
    sys.shutdown(false);
    return code;
  }
  
  public void controlEvent( int event ) {
    // Under the native wrapper these console events are handled by the wrapper; only a standalone
    // JVM turns them into stop(0).
    if ( !WrapperManager.isControlledByNativeWrapper() ) {
      if ( ( event == WrapperManager.WRAPPER_CTRL_C_EVENT ) ||
           ( event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT ) ||
           ( event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT ) ) {
        WrapperManager.stop( 0 );
      }
    }
  }
}
