package com.quarodex.imaging.filter;

import javax.media.jai.KernelJAI;

/**
 * An AreaFilter is similar to a convolution filter in that it performs a two
 * dimensional transform on the pixels, centered about the current pixel.
 * <p>
 * Implementers of this class will provide a KernelJAI for JAI filtering.
 */
public interface AreaFilter {

    /**
     * This method sets the width of the window to be processed by the filter.
     * The width and height is set to be equal.
     * 
     * @param windowSize
     *            the size of the width and height
     */
    public void setWindowSize(int windowSize);

    /**
     * This method sets the width and height of the window to be processed by
     * the filter.
     * 
     * @param width
     *            the width of the window
     * @param height
     *            the height of the window
     */
    public void setWindowSize(int width, int height);

    /**
     * Retrieves the kernel computed for the Filter.
     * 
     * @return the kernel to use with the JAI filtering method
     */
    public KernelJAI getKernel();
}
