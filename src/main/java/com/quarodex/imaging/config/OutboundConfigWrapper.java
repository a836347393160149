/*
 * Groups outbound handler configs into an ordered list and keeps one default config beside them.
 */
package com.quarodex.imaging.config;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import com.quarodex.imaging.ImageProcessingDaemon;

/**
 * This is a wrapper object for outbound contfigurations
 * 
 */
public class OutboundConfigWrapper {

    static Logger logger = Logger.getLogger(ImageProcessingDaemon.class);
    private List outboundHandlers;
    private OutboundConfig defaultConfig;
    
    /**
     * Starts with an empty list and a blank default, so getDefaultConfig returns an object even if
     * setDefaultConfig is never called.
     */
    public OutboundConfigWrapper() {
        this.outboundHandlers = new LinkedList();
        this.defaultConfig = new OutboundConfig();
    }

    public void addOutboundHandlers(OutboundConfig handler) {
        this.outboundHandlers.add(handler);
    }

    /**
     * Returns the live list, so changes the caller makes show up here and handlers stay in the
     * order they were added.
     */
    public List getOutboundHandlers() {
        return outboundHandlers;
    }
    
    public void setDefaultConfig(OutboundConfig handler) {
        this.defaultConfig = handler;
    }
    
    public OutboundConfig getDefaultConfig() {
        return defaultConfig;
    }
}
