package com.quarodex.imaging;

import com.quarodex.imaging.util.EncryptDecrypt;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * <p>JMS Source for one-way communications.</p>
 * 
 * <p> The password should be encrypted before being put into the
 * configuration file; it is decrypted with EncryptDecrypt.</p>
 *
 */
public class ImageJmsOutboundSource extends OutboundCommunications {

   /** The logger object for this class */
   private Logger       log;

   /** the JMS parameters necessary to send jms messages */
   private InitialContext initialContext;
   private QueueConnectionFactory queueConnectionFactory;
   private Queue queue;
   private QueueSender sender;
   private QueueConnection connection;
   private QueueSession session;
   private String messageType;
   private Message message;
   private String outboundImageFolderPath;
   
   /** connect parameters */
   private String url;
   private String user;
   private String password;
   private String decryptPassword;
   
    
   public ImageJmsOutboundSource() {
      log = Logger.getLogger(ImageJmsOutboundSource.class);
      sender = null;
      connection = null;
      session = null;
      messageType = null;
      message = null;
      outboundImageFolderPath = null;
      url = null;
      user = null;
      password = null;
      decryptPassword = null;
   }
   
   /**
    * Initialise this instance of OutboundCommunications.
    * <p> The password should be encrypted before being put into the
    * configuration file; it is decrypted with EncryptDecrypt.</p>
    * 
    * <p> The parameters is a Map and should have the following params:</p>
    * <p><ul>
    * <li>URL=The URL for the weblogic server</li>
    * <li>User =  the weblogic username for this server</li>
    * <li>Password =  the weblogic password for this server</li>
    * <li>image-drop-box-path =  the folder where the
    * xml file is written for ocrprocessing messages.</li>
    * </ul><p>
    *
    * @param params The parameters, specified above.
    * @param encryptDecrypt not used.
    * @throws InitialisationException Thrown if initialisation fails.
    */
   public void init(Map params, EncryptDecrypt encryptDecrypt)
   throws InitialisationException { 
      url = (String) params.get("URL");
      if ((url == null) || (url.trim().length() == 0)) {
         throw new InitialisationException("The URL parameter is required.  Cannot not procss JMS-based inbound sources.");
      }
      user = (String) params.get("User");
      if ((user == null) || (user.trim().length() == 0)) {
        throw new InitialisationException("The User parameter is required.  Cannot not procss JMS-based inbound sources.");
      }
      password = (String) params.get("Password");
      if ((password == null) || (password.trim().length() == 0)) {
         throw new InitialisationException("The Password parameter is required.  Cannot process JMS-based inbound sources.");
      }
      decryptPassword = EncryptDecrypt.decrypt(password);
      outboundImageFolderPath = (String) params.get("image-drop-box-path");
      
   }

   /**
    * Does nothing.
    *
    * @param doc The Document that has been sent for processing.
    */
   public void documentInbound(Document doc) throws CommunicationsException {

   }
   

   /**
    * This method gets the type of message that we are dealing
    * with: ocrprocessing or imageprocessing.
    */
   public void documentOutbound(Document doc) throws CommunicationsException {
      String messageType = (String)doc.getPropertyBag().get("message_type");
      if ("imageprocessing".equalsIgnoreCase(messageType)) {
         processObjectMessage(doc);
      }
      else if ("ocrprocessing".equalsIgnoreCase(messageType)) {
         processMapMessage(doc);
      }
      else {
         throw new CommunicationsException("Unknown message type " + 
                                     messageType + " The document will not be sent to Outbound Comms.");    
      }
   }
   
   
   /**
    * The ObjectMessage carries a list holding the image file
    * as a byte array, the xml document and, if present,
    * the passthru properties.
    * 
    */
   public void processObjectMessage(Document doc)
   throws CommunicationsException {
      try {
         ArrayList documents = new ArrayList();
         FileInputStream imageFile = new FileInputStream(doc.getFile());
         byte imageFileArray[] = new byte[(int)doc.getFile().length()];
         try {
            imageFile.read(imageFileArray, 0, (int)doc.getFile().length());
         } finally {
            imageFile.close();
         }
         documents.add(imageFileArray);
         log.debug("The original image file is added to the message object");
         documents.add(doc.asXml());
         log.debug("image xml file added to array list");
		 if (doc.propertyBag.containsKey("passthru")) {
			 HashMap passThru = (HashMap)doc.propertyBag.get("passthru");
			 documents.add(passThru);
		 }
         log.debug("ready to set the message sender");
         sender = getSession().createSender(queue);
         ObjectMessage objectMessage = session.createObjectMessage();
         log.debug("ready to send an object message");
         objectMessage.setStringProperty("ScritturaImageProcessorHeader", "imageprocessing");
         // get the file name extension of the scan file
         String fileName = doc.getFilename();
         String docExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
         objectMessage.setStringProperty("ScritturaOutboundDocExtension", docExtension); 
         log.debug("scrittura outbound doc extension is " + docExtension);
         objectMessage.setObject(documents);
         log.debug("message object is all set to be sent.");
         log.debug("ready to send a message");
         sender.send(objectMessage);
         log.debug("Message sent to JMS server successfully");
         closeConnection();
         
      }
      catch (Exception e) {
         log.error(e.toString(), e);
         closeOpenConnection();
         throw new CommunicationsException("Error while sending JMS messages");
       
      }
   }
   
   /**
    * The ocrprocessing message contains the path to the
    * xml file written for the document and the resource id.
    * 
    */
   public void processMapMessage(Document doc) 
   throws CommunicationsException {
      try {
         Integer docResId = (Integer)doc.getPropertyBag().get("resource");
         String outFileName = outboundImageFolderPath + doc.getFilename() + ".xml";
         FileWriter outFileWriter = new FileWriter(outFileName, java.nio.charset.StandardCharsets.UTF_8);
         try {
            outFileWriter.write(doc.asXml());
      
            outFileWriter.flush();
         } finally {
            outFileWriter.close();
         }
         log.debug("ready to set the message sender");
         sender = getSession().createSender(queue);
   
         log.debug("ready to send a map message");
         MapMessage mapMessage = session.createMapMessage();
         mapMessage.setStringProperty("ScritturaImageProcessorHeader", "ocrprocessing");
         mapMessage.setObjectProperty("resource", docResId);
         mapMessage.setObjectProperty("filename", outFileName);        
         log.debug("the path/name of the xml file is " + outFileName);
         log.debug("ready to send the message");
         sender.send(mapMessage);
         log.debug("Message sent to JMS server successfully");
         closeConnection();
      }
      catch (Exception e) {
         log.error(e);
         closeOpenConnection();
         throw new CommunicationsException("Error while sending JMS messages");
      
      }
   }
   
      

   /**
    * Every time this method is called, it creates a new connection and session
    * object and returns the session.  
    * @return The session object used to send the message
    * @exception CommunicationsException if session cannot be returned.
    */
   public QueueSession getSession() 
   throws CommunicationsException {
      try {
         Hashtable env = new Hashtable();
         env.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
         env.put("java.naming.provider.url", url);
         env.put("java.naming.security.credentials", decryptPassword);
         env.put("java.naming.security.principal", user);
         log.debug("ready to get the initial context");
         initialContext = new InitialContext(env);
         log.debug("ready to get the queue factory");
         queueConnectionFactory = (QueueConnectionFactory)initialContext.lookup("ScritturaQueueFactory");
         log.debug("ready to get the queue");
         queue = (Queue)initialContext.lookup("imageprocessing_receive");
         connection = queueConnectionFactory.createQueueConnection();
         log.debug("ready to get the session");
         session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
         return session;
      }
      catch (Exception e) {
         log.error("Error while getting the session object" + e);
         throw new CommunicationsException("Error while trying to get the session object" + e);
      }
   }
      
   /**
    * Closes the connection that a failed send left open; a connection already closed stays so.
    */
   private void closeOpenConnection() {
      try {
         if (connection != null) connection.close();
      }
      catch (Exception e) {
         log.error("error while closing the connection to the Scrittura JMS server" + e);
      }
   }

   /**
    * Closes the connection opened by getSession().
    * @throws CommunicationsException
    */
   public void closeConnection() throws CommunicationsException {
      try {
         connection.close();
         log.debug("connection closed. all set.");
      }
      catch (Exception e) {
         log.error("error while closing the connection to the Scrittura JMS server" + e);
         throw new CommunicationsException("Error while closing the connectoin to Scrittura JMS server" + e);
      }
   }

   
}
