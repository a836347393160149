package com.quarodex.imaging.plugins;

/**
 * Plugin exceptions are wrapper exceptions that are caught and passed back, 
 * without necessarily killing the application.
 * 
 */
public class ImagePluginException extends Exception {

    /**
     * Constructor
     * 
     */
    public ImagePluginException() {
        // A checked exception, so callers of the plugin methods must catch or declare it.
        super();
    }

    /**
     * Constructor
     * 
     * @param message
     */
    public ImagePluginException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public ImagePluginException(String message, Exception cause) {
        // Chosen at compile time for Exception causes; it keeps the cause just like the Throwable
        // form below.
        super(message, cause);
    }
    /**
     * Constructor
     * 
     * @param message error string
     * @param cause Throwable cause
     */
    public ImagePluginException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * 
     * @param cause Throwable cause
     */
    public ImagePluginException(Throwable cause) {
        super(cause);
    }
}
