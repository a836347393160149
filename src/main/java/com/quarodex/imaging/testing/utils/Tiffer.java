/*
 * Reads TIFF pages through TiffImage and BMP files through the JAI BMP operation. readTiff opens
 * or reuses the TIFF, asks for a page when a dialog is given and there are several, and returns
 * that page at square resolution. readNext and readPrevious step from that page and need readTiff
 * to have run first.
 */
package com.quarodex.imaging.testing.utils;

import com.quarodex.imaging.ImageLibraryException;
import com.quarodex.imaging.TiffImage;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The TIFF opened is kept and reused by later readTiff calls for the same file.
 * currentPage is 0-based and shared with readNext and readPrevious.
 */
class Tiffer implements Tiffable {
    TiffImage tiffImage = null;
    int currentPage = 0;

    public BufferedImage readTiff(File file, PageNumberDialog pageNumberDialog)
            throws IOException
    {
        // File.equals compares paths, so the same file named by a different path is opened again.
        if (tiffImage == null || !file.equals(tiffImage.getFile()))
        {
            tiffImage = new TiffImage(file, 10);
        }
        if (pageNumberDialog != null && tiffImage.getNumPages() > 1)
        {
            pageNumberDialog.set(tiffImage.getNumPages());
            pageNumberDialog.setVisible(true);
            // The dialog counts pages from 1; currentPage counts from 0.
            currentPage = pageNumberDialog.getPage() - 1;
        }
        try {
            return tiffImage.getSquareResolutionImage(currentPage);
        }
        catch (ImageLibraryException e) {
            // Only the library error's message is kept in the IOException.
            throw new IOException(e.getMessage());
        }
    }

    public BufferedImage readBmp(File file)
    {
        FileSeekableStream seekableStream;
        try {
            seekableStream = new FileSeekableStream(file.getPath());
        }
        catch (IOException ioex) {
            // A file that cannot be opened gives null rather than an exception.
            return null;
        }
        ParameterBlock params = new ParameterBlock();
        params.add(seekableStream); // the seekable stream
        BufferedImage result = null;
        try {
            RenderedOp op = JAI.create("BMP", params);
            if (op != null)
            {
                result = op.getAsBufferedImage();
            }
        }
        finally {
            try {
                seekableStream.close();
            }
            catch (IOException ex) {}
        }
        return result;
    }

    public BufferedImage readNext()
    {
        // currentPage changes before the read and stays changed when the read fails and null is
        // returned.
        currentPage++;
        BufferedImage bufferedImage = null;
        try {
            bufferedImage = tiffImage.getSquareResolutionImage(currentPage);
        }
    
        catch (ImageLibraryException e) {
            e.printStackTrace();
        }
        return bufferedImage;
    }

    public BufferedImage readPrevious()
    {
        currentPage--;
        BufferedImage bufferedImage = null;
        try {
            bufferedImage = tiffImage.getSquareResolutionImage(currentPage);
        }
        
        catch (Exception e) {
            e.printStackTrace();
        }
        return bufferedImage;
    }
}
