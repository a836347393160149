package com.quarodex.imaging;

/**
 * Thrown when an error occurs during the document processing stage.
 *
 */
public class ImageLibraryException extends Exception {

   /**
    * Instantiates a new ImageLibraryException
    */
   public ImageLibraryException() {
      super();
   }

   /**
    * Instantiates a new ImageLibraryException
    * @param message The error message
    */
   public ImageLibraryException(String message) {
      super(message);
   }

   /**
    * Instantiates a new ImageLibraryException
    * @param message The error message
    * @param throwable The cause
    */
   public ImageLibraryException(String message, Throwable throwable) {
      super(message, throwable);
   }

   /**
    * Instantiates a new ImageLibraryException
    * @param throwable The cause
    */
   public ImageLibraryException(Throwable throwable) {
      super(throwable);
   }
}
