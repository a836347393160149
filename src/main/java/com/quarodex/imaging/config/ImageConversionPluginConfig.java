/*
 * Holds one image-conversion plugin entry read by Config: its class name and the from and to lists
 * split from comma-separated attributes, stored and returned as given.
 */
package com.quarodex.imaging.config;

public class ImageConversionPluginConfig {

    private String classname;
    private String[] from;
    private String[] to;

    public String getClassname() {
        return classname;
    }

    public String[] getFrom() {
        return from;
    }

    public String[] getTo() {
        return to;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setFrom(String from[]) {
        this.from = from;
    }

    public void setTo(String to[]) {
        this.to = to;
    }
}
