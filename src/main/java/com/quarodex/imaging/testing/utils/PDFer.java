/*
 * Converts every page of a PDF to an image and returns one, asking which only when a dialog is
 * given and there is more than one page; otherwise page one is used.
 */
package com.quarodex.imaging.testing.utils;

import com.quarodex.imaging.util.ImageConversion;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

class PDFer implements PDFable {
    public Image readPDF(File file, Component panel,
                         PageNumberDialog pageNumberDialog)
    {
        BufferedImage image = null;
        try {
            BufferedImage[] images =
                    ImageConversion.convertToBufferedImageList(file, ImageConversion.FORMAT_PDF);
            int pageNum = 0;
            int pageCount = images.length;
            if (pageNumberDialog != null && pageCount > 1)
            {
                pageNumberDialog.set(pageCount);
                pageNumberDialog.setVisible(true);
                // The dialog counts pages from 1 and the array from 0.
                pageNum = pageNumberDialog.getPage() - 1;
            }
            image = images[pageNum];
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }
}
