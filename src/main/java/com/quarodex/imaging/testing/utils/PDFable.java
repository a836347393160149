/*
 * Declares reading one page of a PDF file as an image, with optional page choice.
 */
package com.quarodex.imaging.testing.utils;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

interface PDFable
{
    Image readPDF(File file, Component panel,
                         PageNumberDialog pageNumberDialog);
}
