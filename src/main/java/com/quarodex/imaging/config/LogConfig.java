/*
 * Holds the settings for sending log messages by mail: an on/off switch, the SMTP server, a
 * subject prefix, the sender, and separate recipient lists for the fatal and error levels. Nothing
 * is validated, so each field stays null, or false for the switch, until its setter is called.
 */
package com.quarodex.imaging.config;

/**
 * This is the config object for the logging configuration options.
 * 
 */
public class LogConfig {

    private boolean mailEnabled;
    private String  smtpServerAddress;
    private String  mailSubjectPrefix;
    private String  from;
    /**
     * The recipient arrays are stored and returned as the same references, so a caller that edits
     * a returned array changes this config.
     */
    private String[] fatalLevelMailRecipients;
    private String[] errorLevelMailRecipients;

    public LogConfig() {
    }

    public String[] getErrorLevelMailRecipients() {
        return errorLevelMailRecipients;
    }

    public String[] getFatalLevelMailRecipients() {
        return fatalLevelMailRecipients;
    }

    public boolean isMailEnabled() {
        return mailEnabled;
    }

    public void setErrorLevelMailRecipients(String[] recipients) {
        this.errorLevelMailRecipients = recipients;
    }

    public void setFatalLevelMailRecipients(String[] recipients) {
        this.fatalLevelMailRecipients = recipients;
    }

    public void setMailEnabled(boolean enabled) {
        this.mailEnabled = enabled;
    }

    public String getMailSubjectPrefix() {
        return mailSubjectPrefix;
    }

    public void setMailSubjectPrefix(String subjectPrefix) {
        this.mailSubjectPrefix = subjectPrefix;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String sender) {
        this.from = sender;
    }

    public String getSmtpServerAddress() {
        return smtpServerAddress;
    }

    public void setSmtpServerAddress(String serverAddress) {
        this.smtpServerAddress = serverAddress;
    }
}
