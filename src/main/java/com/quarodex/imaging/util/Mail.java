/*
 * Sends plain-text mail over SMTP; the error and fatal helpers take recipients, sender, server and
 * subject prefix from a LogConfig and send nothing when mail is disabled, the fatal one adding
 * high-priority headers, while postMail builds a fresh session for each message.
 */
package com.quarodex.imaging.util;

import com.quarodex.imaging.config.LogConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {

    public static void sendErrorMail(LogConfig config, String subject, String body) throws Exception {
        if (config.isMailEnabled()) {
            // With prefix P and subject S, the sent subject is "P ERROR: S".
            postMail(config.getErrorLevelMailRecipients(),config.getMailSubjectPrefix()+" ERROR: " + subject, body, config.getFrom(), config.getSmtpServerAddress(), null);
        }
    }

    public static void sendFatalErrorMail(LogConfig config, String subject, String body) throws Exception {
        HashMap headers = new HashMap();
        // Both headers mark the mail as highest priority; they are built even when mail is
        // disabled but are only sent when it is enabled.
        headers.put("X-Priority", "1 (Highest)");
        headers.put("X-MSMail-Priority", "High");

        if (config.isMailEnabled()) {
            postMail(config.getErrorLevelMailRecipients(), config.getMailSubjectPrefix()+" FATAL ERROR: " + subject, body, config.getFrom(), config.getSmtpServerAddress(), headers);
        }
    }

    /**
     * @param recipients list of recipients
     * @throws Exception
     */
    public static void postMail( String recipients[ ], String subject, String message , String from, String smtpServerAddress, Map headers) throws Exception
    {
        boolean debug = false;

        //Set the host smtp address
        Properties props = new Properties();
        // Only the host is set, so the port and other SMTP settings keep JavaMail defaults.
        props.put("mail.smtp.host", smtpServerAddress);

        // create some properties and get a Session of its own, so each mail goes to its own host
        Session session = Session.getInstance(props, null);
        session.setDebug(debug);

        // create a message
        Message msg = new MimeMessage(session);

        // set the from and to address
        InternetAddress addressFrom = new InternetAddress(from);
        msg.setFrom(addressFrom);

        InternetAddress[] addressTo = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++)
        {
            // A malformed address throws AddressException here, before anything is sent.
            addressTo[i] = new InternetAddress(recipients[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);



        if(headers!=null) {
            Iterator keyIter = headers.keySet().iterator();
            while (keyIter.hasNext()) {
                String header = (String)keyIter.next();
                // setHeader replaces any header of the same name; every value must be a String.
                msg.setHeader(header, (String)headers.get(header));
            }
        }

        // Setting the Subject and Content Type
        msg.setSubject(subject);
        msg.setContent(message, "text/plain");
        // Transport.send connects, sends and closes; an empty recipients array or a server failure
        // reaches the caller as an exception.
        Transport.send(msg);
    }


}
