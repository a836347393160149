/*
 * Marks an image-library failure as fatal as a subtype of ImageLibraryException. Its constructors
 * hand any message and cause unchanged to the parent, so callers can catch this case separately.
 */
package com.quarodex.imaging;

/**
   An exception that indicates a fatal error.
 */
public class FatalImageLibraryException extends ImageLibraryException
{
    public FatalImageLibraryException()
    {
        super();
    }

    public FatalImageLibraryException( String message )
    {
        super( message );
    }

    public FatalImageLibraryException( String message, Throwable throwable )
    {
        super( message, throwable );
    }

    public FatalImageLibraryException( Throwable throwable )
    {
        super( throwable );
    }

    public static void main( String[] args )
    {}
}
