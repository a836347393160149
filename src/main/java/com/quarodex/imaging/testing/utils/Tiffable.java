/*
 * Declares reading a TIFF page or a BMP file as an image, and stepping to the next or previous
 * TIFF page.
 */
package com.quarodex.imaging.testing.utils;

import com.quarodex.imaging.config.ConfigurationException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

interface Tiffable {
    BufferedImage readTiff(File file, PageNumberDialog pageNumberDialog)
            throws IOException, ConfigurationException;
    BufferedImage readBmp(File file);
    BufferedImage readNext();
    BufferedImage readPrevious();
}
