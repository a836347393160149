/*
 * Holds the settings of an inbound configuration: a class name, a raw map of parameters, a
 * passthru flag kept as a string, and a passthru map. Each is exposed by a plain getter and setter
 * with no checks.
 */
package com.quarodex.imaging.config;

import java.util.Map;

/**
 *
 * This is the abstract class for an inbound configuration.
 *
 *
 */
public abstract class AbstractInboundConfig
{

    private Map params;

    private String classname;

    /**
     * Kept as the given text; nothing here turns it into a boolean.
     */
    private String passthruEnabled;

    private Map passthru;

    public String getClassname()
    {
        return classname;
    }

    public Map getParams()
    {
        return params;
    }

    public void setClassname(String classname)
    {
        this.classname = classname;
    }

    public void setParams(Map params)
    {
        this.params = params;
    }

    /**
     * Joins all four fields with commas, printing "null" for any that are unset.
     */
    public String toString()
    {
        return "InboundConfig@" + classname + ", " + params +","+passthruEnabled+","+passthru;
    }

    public Map getPassthru()
    {
        return passthru;
    }

    public void setPassthru(Map passthru)
    {
        this.passthru = passthru;
    }

    public String getPassthruEnabled()
    {
        return passthruEnabled;
    }

    public void setPassthruEnabled(String passthruEnabled)
    {
        this.passthruEnabled = passthruEnabled;
    }
}
