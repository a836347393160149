/*
 * Runs an image through an ordered chain of convolution kernels using the JAI convolve operation.
 * Filters are appended with add, and process passes each step's output to the next kernel, so the
 * order of the add calls is the order in which the filters are applied.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.filter.AreaFilter;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Iterator;
import java.util.LinkedList;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * <p/>
 * Convolves the input image using a stack of filters.
 * <p/>
 */
public class ImageTransformation {
    private BufferedImage inputImage;
    private LinkedList filterPipeLine; // of AreaFilter

    public ImageTransformation(BufferedImage in) {
        setInputImage(in);
        filterPipeLine = new LinkedList(); // of AreaFilter
    }

    public ImageTransformation() {
        this(null);

        filterPipeLine = new LinkedList(); // of AreaFilter
    }

    public void add(AreaFilter filter) {
        filterPipeLine.add(filter);
    }

    /**
     * With no filters added the loop never runs, and the input image object itself is returned
     * rather than a new image.
     */
    public BufferedImage process() {
        BufferedImage intermediate = inputImage;
        AreaFilter filter;

        for (Iterator iter = filterPipeLine.iterator(); iter.hasNext();) {
            filter = (AreaFilter) iter.next();
            intermediate = convolve(intermediate, filter);
        }

        return intermediate;
    }

    private BufferedImage convolve(BufferedImage image, AreaFilter filter) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(filter.getKernel());
        // The copy border extender fills the edges from replicated edge pixels, so the output
        // keeps the source size; without it JAI shrinks the result, e.g. a 3x3 kernel on a 100x100
        // image gives 98x98.
        RenderedOp renderedOp = JAI.create("convolve", pb, getCopyBorderExtenderRenderingHints());
        BufferedImage bufferedImage = null;

        if (renderedOp != null) {
            // getAsBufferedImage renders the operation immediately, so each step is fully computed
            // before the next filter starts.
            bufferedImage = renderedOp.getAsBufferedImage();
        }

        return bufferedImage;
    }

    public BufferedImage getInputImage() {
        return inputImage;
    }

    public void setInputImage(BufferedImage in) {
        this.inputImage = in;
    }

    public RenderingHints getCopyBorderExtenderRenderingHints() {
        return new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));
    }
}
