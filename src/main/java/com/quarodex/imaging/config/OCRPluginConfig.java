/*
 * Carries the settings for one OCR plugin: the class name, whether it reads barcodes or text, its
 * zones and a map of extra options. OCRPlugin.init receives this object.
 */
package com.quarodex.imaging.config;

import java.util.List;
import java.util.Map;

/**
 * This is the config object for an OCR Plugin
 * 
 */
public class OCRPluginConfig {

    private String classname;
    private boolean barcodeCapable;
    private boolean textCapable;
    /**
     * TasbarPlugin reads each entry as a String array of four expressions: top, left, bottom and
     * right.
     */
    private List zones;
    /**
     * TasbarPlugin.init expects String keys and values and removes some keys from this same map.
     */
    private Map additionalOptions;

    public OCRPluginConfig() {

    }

    public boolean isBarcodeCapable() {
        return barcodeCapable;
    }

    public String getClassname() {
        return classname;
    }

    public boolean isTextCapable() {
        return textCapable;
    }

    public void setBarcodeCapable(boolean capable) {
        this.barcodeCapable = capable;
    }

    public void setClassname(String name) {
        this.classname = name;
    }

    public void setTextCapable(boolean capable) {
        this.textCapable = capable;
    }

    public Map getAdditionalOptions() {
        return additionalOptions;
    }

    public void setAdditionalOptions(Map options) {
        this.additionalOptions = options;
    }

    public List getZones() {
        return zones;
    }

    public void setZones(List list) {
        zones = list;
    }

}
