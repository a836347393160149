/*
 * Connects to a JMS queue found through JNDI and sends text to it as bytes messages. init reads
 * naming settings, a connection factory name and a queue name from a map, looks both up, and keeps
 * the context, connection, session and producer in fields for later sends. init must succeed
 * before sendBytesMessage is called. main makes one send with fixed settings as a manual check.
 */
package com.quarodex.imaging.testing.utils;

import com.quarodex.imaging.InboundDocumentHandler;
import com.quarodex.imaging.InitialisationException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class JmsMessageSenderUtil
{
    private Logger log = Logger.getLogger(JmsMessageSenderUtil.class);
    private InitialContext initialContext;
    private MessageProducer producer;
    private  Connection connection;
    private  Session session;
    public JmsMessageSenderUtil()
    {
    }

    public void init(Map params, String processingFolder, InboundDocumentHandler callback) throws InitialisationException
    {
        try {
            Hashtable env = new Hashtable();
            // Each of the four naming settings and the two names below must be present and
            // non-blank, or init fails before any lookup.
            env.put(Context.INITIAL_CONTEXT_FACTORY, getRequiredParameter(params, Context.INITIAL_CONTEXT_FACTORY));
            env.put(Context.PROVIDER_URL, getRequiredParameter(params, Context.PROVIDER_URL));
            env.put(Context.SECURITY_PRINCIPAL, getRequiredParameter(params, Context.SECURITY_PRINCIPAL));
            env.put(Context.SECURITY_CREDENTIALS, getRequiredParameter(params, Context.SECURITY_CREDENTIALS));
            String connectionFactoryName = getRequiredParameter(params, "JmsConnectionFactory");
            String queueName = getRequiredParameter(params, "JmsQueue");
            initialContext = new InitialContext(env);
            ConnectionFactory connectionFactory = (ConnectionFactory) initialContext.lookup(connectionFactoryName);
            Queue queue = (Queue) initialContext.lookup(queueName);
            connection = connectionFactory.createConnection();
            // A non-transacted session with automatic acknowledgement sends each message without a
            // commit.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            producer = session.createProducer(queue);
        }
        catch (InitialisationException e) {
            throw e;
        }
        catch (Exception e) {
            // Whatever was opened before the failure is closed; a failure while closing is only
            // logged, so the original cause still reaches the caller.
            try {
                if (connection != null) connection.close();
                if (initialContext != null) initialContext.close();
            }
            catch (Exception closeFailed) {
                log.error("Failed to close the JMS connection.", closeFailed);
            }
            throw new InitialisationException(e);
        }
    }

    private String getRequiredParameter(Map params, String parameter) throws InitialisationException
    {
        // A non-String value fails this cast with ClassCastException, which init turns into an
        // InitialisationException. The value is returned untrimmed; only the check ignores
        // surrounding spaces.
        String value = (String) params.get(parameter);
        if (value == null || value.trim().equals(""))
        {
            throw new InitialisationException("Required parameter " + parameter + " is missing [" + parameter + "=" + value + "]");
        }
        return value;
    }

   public void sendBytesMessage(String text)throws JMSException
    {
        BytesMessage message = session.createBytesMessage();
        // getBytes uses the platform's default character set, so the receiver must decode with the
        // same one.
        message.writeBytes(text.getBytes());
        producer.send(message);
    }
   
   public String getDescription()
    {
        String result = null;
        return result;
    }

    public static void main(String[] args)
    {
        // Sends log output to the console.
        BasicConfigurator.configure();
        Map env = new HashMap();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        env.put(Context.PROVIDER_URL, "iiop://localhost:7101");

        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "<password>");
        env.put("JmsConnectionFactory", "ScritturaQueueFactory");
        env.put("JmsQueue", "workflow_items");
        JmsMessageSenderUtil sender = new JmsMessageSenderUtil();
        try {
            sender.init(env, null, null);
            sender.sendBytesMessage("TestMessage");
        }
        catch (InitialisationException e) {
            e.printStackTrace();
        }
        catch (JMSException e) {
            e.printStackTrace();
        }
        // Exits with status 0 whether the send worked or not.
        System.exit(0);
    }

   

}
