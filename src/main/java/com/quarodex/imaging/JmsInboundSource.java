/*
 * Receives byte messages from a JMS queue and hands each one to the InboundDocumentHandler as a
 * file in the processing folder. init reads naming and queue settings from the params map, looks
 * up the connection factory and queue through JNDI, and opens a non-transacted client-acknowledge
 * session. run then blocks on that consumer in an endless loop, writing each body to a temporary
 * file, passing it on and acknowledging it. Failures while making the file or Document recover the
 * session; an uninitialised receiver or a refusing handler ends the loop.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.util.EncryptDecrypt;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class JmsInboundSource extends InboundDocumentSource {
  private Logger log = Logger.getLogger(JmsInboundSource.class.getName());
  private InitialContext initialContext;
  private MessageConsumer consumer = null;
  private Connection connection = null;
  private Session session = null;
  private InboundDocumentHandler inboundDocumentHandler = null;
  private OutboundCommunications outboundHandler = null;
  private String outboundClass = null;
  private String processingFolder = null;
  /**
   * Set only after the whole connection setup has succeeded; receiveMessage refuses to read while
   * it is false.
   */
  boolean initialised = false;
  private HashMap propertyBag = null;
  public JmsInboundSource() {
  }
/**
 * The four java.naming entries are copied into the JNDI environment, and JmsConnectionFactory,
 * JmsQueue and outbound-class are also required; a missing or blank one fails before any
 * connection is made.
 */
public void init( Map params,String processingFolder,InboundDocumentHandler callback,EncryptDecrypt
                    encryptDecrypt,String passthruEnabled,Map passthru) throws InitialisationException {
    try {
      Hashtable env = new Hashtable();
      //Get all arguments
      String icf = getRequiredParameter(params,"java.naming.factory.initial");
      env.put("java.naming.factory.initial",icf);
      String url = getRequiredParameter(params,"java.naming.provider.url");
      env.put("java.naming.provider.url",url);
      String username = getRequiredParameter(params,"java.naming.security.principal");
      env.put("java.naming.security.principal",username);
      String password = getRequiredParameter(params,"java.naming.security.credentials");
      env.put("java.naming.security.credentials",password);
      // Create connection
      String connectionFactoryName = getRequiredParameter(params,"JmsConnectionFactory");
      String queueName = getRequiredParameter(params,"JmsQueue");
      this.outboundClass = getRequiredParameter(params,"outbound-class");
      this.propertyBag = new HashMap();
      initialContext = new InitialContext(env);
      ConnectionFactory connectionFactory = (ConnectionFactory) initialContext.lookup(connectionFactoryName);
      Queue queue = (Queue) initialContext.lookup(queueName);
      connection = connectionFactory.createConnection();
      // With CLIENT_ACKNOWLEDGE a message stays pending until acknowledge is called, and
      // acknowledging covers every message this session has consumed so far.
      session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
      consumer = session.createConsumer(queue);
      // Messages are only delivered once the connection has been started.
      connection.start();

      this.inboundDocumentHandler = callback;
      this.processingFolder = processingFolder;
      initialised = true;
    }
    catch (InitialisationException initEx) {
      // Only the parameter checks throw this, and they run before anything is opened, so it is
      // rethrown unwrapped with nothing to close.
      throw initEx;
    }
    catch (Exception ex) {
      // Any later failure closes whatever was already opened before wrapping the cause; a failed
      // close is logged and does not hide the original error.
      try {
        if (connection != null) connection.close();
        if (initialContext != null) initialContext.close();
      }
      catch (Exception closeFailed) {
        log.error("Failed to close the JMS connection.", closeFailed);
      }
      throw new InitialisationException(ex);
    }
  }
  /**
   * Called by init(InboundBlockerConfig, ...) when the source runs as a configured blocker.
   */
  public void init(Map params, String processingFolder, InboundDocumentHandler callback) throws InitialisationException {
    // config is the blocker configuration that the superclass init stores just before calling this
    // method; it supplies the pass-through settings.
    init(params, processingFolder, callback, null, config.getPassthruEnabled(), config.getPassthru());
  }
  private String getRequiredParameter(Map params,String parameter) throws InitialisationException {
    String value = (String) params.get(parameter);
    // A whitespace-only value counts as missing: "  " trims to "" and fails, and the message names
    // the key and shows the value as given.
    if (value == null || value.trim().equals("")) {
      throw new InitialisationException("Required parameter " + parameter + " is missing [" + parameter + "=" + value + "]");
    }
    return value;
  }
  public String getDescription() {
    return null;
  }
  public void run() {
    while (true) {
      String messageId = "--failed to determine JMS message id--";
      try {
        Message message = receiveMessage();
        messageId = message.getJMSMessageID();
        if (message instanceof BytesMessage) {
          BytesMessage bMessage = (BytesMessage) message;
          byte[] messageBody = new byte[(int) bMessage.getBodyLength()];
          bMessage.readBytes(messageBody);
          File file = FileUtil.writeTempFile(messageBody, processingFolder);
          // TODO parse XML file and add extra bits into propertyBag
          propertyBag.put("none","none"); // Placeholder
          // receivedFile returns normally even when the queue refused the document and it was
          // moved to the RETRIABLE folder, so that message is acknowledged too; it throws only
          // when shutting down or when the Document cannot be made.
          inboundDocumentHandler.receivedFile(file, this.outboundClass, propertyBag);
          // Acknowledged only after the handler returned; a failed message was recovered before,
          // so this acknowledges no earlier one with it.
          message.acknowledge();
          // Removed from queue, can forget it.
          continue;
        }
        else {
          log.warn("Received non-BytesMessage, check server's JMS configuration.");
        }
      }
      catch (JMSException e) {
        log.error("A JMS Exception occurred, see below for details.", e);
      }
      catch (IOException e) {
        log.error("Failed to create file for JMS message " + messageId +
            " message will remain on JMS queue. Check disk space and write permissions on directory " +
            processingFolder, e);
        recover();
      }
      catch (DocumentCreationException e) {
        log.error("Failed to create Document for JMS message " + messageId +
            " message will remain on JMS queue. See below for details" +
            processingFolder, e);
        recover();
      }
      catch (InitialisationException e) {
        // receiveMessage throws this only while initialised is false, and no later receive could
        // succeed, so the loop ends.
        log.fatal(e);
        // Source must come up successfully before this point
        // but this will deal with the postcondition anyway.
        break;
      }
      catch (QueueNotAcceptingException e) {
        log.fatal("System is no longer accepting new messages, will not retry source.", e);
        // The message is left unacknowledged and this thread ends.
        break;
      }
    }
  }
  /**
   * Hands the unacknowledged messages back for redelivery, so the next acknowledge does not take
   * a failed one with it.
   */
  private void recover() {
    try {
      session.recover();
    }
    catch (JMSException e) {
      log.error("Failed to recover the JMS session.", e);
    }
  }
  /**
   * This method throws an exception so that the thread can be told to stop.
   *
   * @return the next message on the queue, waiting until one arrives
   * @throws InitialisationException if the receiver has not been initialised
   */
  protected Message receiveMessage() throws JMSException, InitialisationException {
    if(initialised) {
      return this.consumer.receive();
    }
    else {
      throw new InitialisationException("JMS Receiver not yet initialised.");
    }
  }
  /**
   * Checks the connection settings on their own: builds the params map a blocker configuration
   * would supply and runs only the six-argument init with no folder or callback, so run never
   * starts; any setup failure is printed before the JVM exits.
   */
  public static void main(String[] args) {
    BasicConfigurator.configure();


    Map env = new HashMap();
    env.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
    env.put("java.naming.provider.url", "iiop://localhost:7101");
    env.put("java.naming.security.principal", "admin");
    env.put("java.naming.security.credentials", "<password>");
    env.put("JmsConnectionFactory", "ScritturaQueueFactory");
    env.put("JmsQueue", "workflow_items");
    env.put("outbound-class", "default");
    JmsInboundSource source = new JmsInboundSource();
    try {
      source.init(env,null,null,null,"false",null);
    }
    catch (InitialisationException ex) {
      ex.printStackTrace();
    }
    System.exit(0);
  }
}
