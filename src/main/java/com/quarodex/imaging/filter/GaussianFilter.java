package com.quarodex.imaging.filter;

import javax.media.jai.KernelJAI;

/**
 * This class implements a Gaussian blurring filter. The window size and sigma
 * are required to compute the kernel. The constructor calls the
 * {@link #computeKernel(int, float)} method to prime the kernel array.
 */
public class GaussianFilter implements AreaFilter {

    private int width;
    private int height;
    private float sigma;
    private KernelJAI kernel;

    /**
     * Defaults to a 3x3 window with sigma 1.0. The kernel is built here, not on first use.
     */
    public GaussianFilter() {
        width = 3;
        height = 3;
        sigma = 1.0f;
        computeKernel(width, sigma);
    }

    public GaussianFilter(int windowSize, float sigma) {
        this.width = windowSize;
        this.height = windowSize;
        this.sigma = sigma;
        computeKernel(windowSize, sigma);
    }

    /**
     * Records the size and rebuilds the kernel for it.
     */
    public void setWindowSize(int windowSize) {
        this.width = windowSize;
        this.height = windowSize;
        computeKernel(windowSize, sigma);
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public KernelJAI getKernel() {
        return kernel;
    }

    /**
     * This method computes the actual Gaussian filter kernel.
     * 
     * @param windowSize
     *            the size of the local window
     * @param sigma
     *            the Gaussian sigma component
     */
    public void computeKernel(int windowSize, float sigma) {
        // An even size is raised by one so the kernel has a centre pixel; for example 4 becomes 5,
        // with origin c = 2.
        int r = windowSize % 2;
        if (r == 0) {
            windowSize++;
        }
        System.out.println("Using window size = " + windowSize);
        float x, y;
        int c = (int) Math.floor(windowSize / 2.0);
        float[][] weights = new float[windowSize][windowSize];
        float weightSum = 0.0f;

        // set the weights

        for (int i = 0; i < windowSize; i++) {
            for (int j = 0; j < windowSize; j++) {
                x = (float) i - c;
                y = (float) j - c;
                weights[i][j] = gaussian2D(x, y, sigma);
                weightSum += weights[i][j];
                System.out.print(weights[i][j] + " ");
            }
            System.out.println();
        }

        // scale the weights so that the sum adds to 1.0

        float[] kernelArray = new float[windowSize * windowSize];
        int count = 0;
        for (int i = 0; i < windowSize; i++) {
            for (int j = 0; j < windowSize; j++) {
                // Dividing by the sum makes the weights total 1.0. This keeps overall brightness,
                // and the 1/(2*pi*sigma^2) factor cancels out.
                float weight = weights[i][j] / weightSum;
                kernelArray[count] = weight;
                System.out.print(weight + " ");
                count++;
            }
            System.out.println();
        }

        // The Gaussian is symmetric in x and y, so reading weights[i][j] row by row gives the same
        // kernel either way.
        kernel = new KernelJAI(windowSize, windowSize, c, c, kernelArray);
    }

    /**
     * This computes the scale factor for a Gaussian blurring kernel.
     * 
     * @param x
     *            the x component
     * @param y
     *            the y component
     * @param sigma
     *            the smoothing factor for the blur filter
     */
    private float gaussian2D(float x, float y, float sigma) {
        // sigma must be non-zero; at 0 every weight becomes NaN.
        double weight = (Math.exp(((x * x) + (y * y)) / (-2f * sigma * sigma)) / (2f * Math.PI * sigma * sigma));

        return ((float) weight);
    }
}
