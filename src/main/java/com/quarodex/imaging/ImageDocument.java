/*
 * Declares a paged document whose pages can be read as images one at a time. New documents can be
 * derived from a page range, a list of page indexes, or per-page rotations. The overloads that
 * take a File name the file where the new document is written, and cleanup releases the document's
 * resources.
 */
package com.quarodex.imaging;

import java.awt.image.BufferedImage;
import java.io.File;

/**
   Represents a document that can be returned in bitmap form on a per page basis.
*/
public interface ImageDocument
{
    public ImageDocument createFromSubRange( int startPage, int endPage, File newFile )
    throws SplittingException;

    public ImageDocument createFromSubRange( int startPage, int endPage )
    throws SplittingException;

    public BufferedImage getImage( int pageNumber )
    throws IndexOutOfBoundsException, ImageLibraryException;

    public File getFile();

    public int getNumPages();

    public void setBuffering( int pages );

    public void cleanup();

    public ImageDocument createFromIndexes( int[] pageIndexes, File newFile )
    throws SplittingException;

    public ImageDocument rotate( int[] pageIndexes, int[] rotations, File newFile )
    throws RotationException;
}
