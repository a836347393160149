/*
 * Describes one outbound handler by a class name, a sleep interval and a parameter map, with a
 * toString that joins all three.
 */
package com.quarodex.imaging.config;

import java.util.Map;

/**
 * This is the config object for an OutBound Handler
 * 
 */
public class OutboundConfig {

    private Map params;
    private String classname;
    private int sleepInterval;

    public OutboundConfig() {
    }

    public void setSleepInterval(int interval) {
        this.sleepInterval = interval;
    }

    public String getClassname() {
        return classname;
    }

    public int getSleepInterval() {
        return sleepInterval;
    }

    public void setClassname(String name) {
        this.classname = name;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public Map getParams() {
        return params;
    }

    /**
     * A fresh object prints as OutBoundConfig@null, 0, null, and a configured one prints its
     * classname, interval and params in that order.
     */
    public String toString() {
        return "OutBoundConfig@" + classname + ", " + sleepInterval + ", " + params;
    }
}
