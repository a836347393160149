package com.quarodex.imaging;

import com.quarodex.imaging.config.InboundBlockerConfig;
import com.quarodex.imaging.util.EncryptDecrypt;
import com.quarodex.imaging.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * <P>InboundDocumentSource implementation that writes jms messages locally
 * and calls the "receivedFile()" method in the inboundDocumentHandler.</p>
 * <p>There are two types of messages that this class will receive.  The Bytes message takes the
 * document as a byte array and creates a temporary file in the processing folder. The map message
 * includes the path to the original file in the image drop box.  This method will create a
 * temporary file in the processing folder.
 * <ul><b>Configuration options:</b>
 * <li>URL - the URL used to connect to weblogic</li>
 * <li>User - the username used to connect to weblogic</li>
 * <li>Password - the password used to connect to weblogic</li>
 * <li>path - the folder for storing the temporary file</li>
 * </ul>
 *
 */
public class ImageJmsInboundSource extends InboundDocumentSource {

   /** The logger object for this class */
   private Logger       log;
   
   private InitialContext initialContext;
   private QueueConnectionFactory queueConnectionFactory;
   private Queue queue;
   private QueueReceiver receiver;
   private QueueConnection connection;
   private QueueSession session;
   /** reference to our callback handler */
   private InboundDocumentHandler inboundDocumentHandler;
   /** processing folder for the temporary files */
   private String tempFolder;
   private OutboundCommunications outboundHandler;
   private String outboundClass;
   /** Property map for system metadata */
   private HashMap      propertyBag;
   boolean initialised;
   private String passthruEnabled;
   
   public ImageJmsInboundSource() {
      log = Logger.getLogger(ImageJmsInboundSource.class);
      receiver = null;
      connection = null;
      session = null;
      inboundDocumentHandler = null;
      tempFolder = null;
      outboundHandler = null;
      outboundClass = null;
      propertyBag = null;
      initialised = false;
      passthruEnabled = null;
   }
   /**
    * <P>This method stores the configuration information necessary 
    * to create a Queue connection.</P>
    * <p>Params Hashtable should contain parameters for the config file:</p>
    * <ul>
    * <li>URL=The URL for the weblogic server</li>
    * <li>User =  the weblogic username for this server</li>
    * <li>Password =  the weblogic password for this server</li>
    * <li><b>path=<i>filepath</i></b>  The folder that is used
    * as the processing folder.</li>
    * </ul>
    *
    * @param config - InboundBlockerConfig.
    * @param processingFolder - the processing folder for temporary storage of files.
    * @param callback The callback class to use for the received document method.
    * @throws InitialisationException Thrown if initialisation fails.
    */
   public void init(InboundBlockerConfig config, String processingFolder, InboundDocumentHandler callback)
   throws InitialisationException {
      Map params = config.getParams();
      String url = (String) params.get("URL");
      if ((url == null) || (url.trim().length() == 0)) {
         throw new InitialisationException("The URL parameter is required.  Cannot not procss JMS-based inbound sources.");
      }
      String user = (String) params.get("User");
      if ((user == null) || (user.trim().length() == 0)) {
        throw new InitialisationException("The User parameter is required.  Cannot not procss JMS-based inbound sources.");
      }
      String password = (String) params.get("Password");
      if ((password == null) || (password.trim().length() == 0)) {
         throw new InitialisationException("The Password parameter is required.  Cannot process JMS-based inbound sources.");
      }
      String decryptPassword = EncryptDecrypt.decrypt(password);
      tempFolder = (String) params.get("path");
      log.debug("the processing folder is " + tempFolder);
      if ((tempFolder == null) || (tempFolder.trim().length() == 0)) {
         throw new InitialisationException("The Path parameter is required.  Cannot process JMS-based inbound sources.");
      }
      outboundClass = (String) params.get("outbound-class");
      if ((outboundClass == null) || (outboundClass.trim().length() == 0)) {
         outboundClass = "default";
      }
      passthruEnabled = config.getPassthruEnabled();
      if (passthruEnabled != null && passthruEnabled.trim().equalsIgnoreCase("true")) {
		  if (config.getPassthru() == null) {
			 throw new InitialisationException("Passthru is enabled.  But values are not specified");
		  }
	  }
      propertyBag = new HashMap();
	  if (passthruEnabled != null && passthruEnabled.trim().equalsIgnoreCase("true")) {
		  propertyBag.put("passthru", config.getPassthru());
	  }
      Hashtable env = new Hashtable();
      env.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
      env.put("java.naming.provider.url", url);
      env.put("java.naming.security.credentials", decryptPassword);
      env.put("java.naming.security.principal", user);
      try {
         log.debug("ready to get the initial context");
         log.debug("the url is " + url);
         log.debug("the user is " + user);
         log.debug("the thread is " + Thread.currentThread());
         initialContext = new InitialContext(env);
         log.debug("ready to get the queue factory");
         queueConnectionFactory = (QueueConnectionFactory)initialContext.lookup("ScritturaQueueFactory");
         log.debug("ready to get the queue");
         queue = (Queue)initialContext.lookup("imageprocessing_dispatch");
         log.debug("ready to get the connection");
         connection = queueConnectionFactory.createQueueConnection();
         log.debug("ready to get the session");
         session = connection.createQueueSession(true, QueueSession.CLIENT_ACKNOWLEDGE);
         log.debug("ready to get the message receiver");
         receiver = session.createReceiver(queue);
         log.debug("done with JNDI initialisation");
		 inboundDocumentHandler = callback;
         initialised = true;
         log.debug("done with initialisation");
         connection.start();
      }  
      
      catch(Exception e) {
         throw new InitialisationException(e);
      }
   }
   
    /**
    * This method returns a description string describing
    * the instance of this class
    * @return a description string
    */
   public String getDescription() {
      
      return null;
   }
    
   
   
   /**
    * This method retrieves the messages on the queue and calls the appropriate
    * method to process them according to the message type.
    */
   public void run() {      
      while(true) {
        try {
           log.debug("within the run loop");
           Queue testQueue = receiver.getQueue();
           log.debug("test queue is " + testQueue.getQueueName());
           log.debug("thread String is " + Thread.currentThread());
           Message message = receiver.receive(0);
           log.debug("Message is " + message);
           
           log.debug("received a message");
           // each document gets its own copy of the bag, as the next message changes it
           propertyBag = (HashMap) propertyBag.clone();
           //  first, get the message type
           String messageType = message.getStringProperty("ScritturaImageProcessorHeader");
           File f = null;
           if ("imageprocessing".equalsIgnoreCase(messageType)) {              // bytes message
             f = processBytesMessage(message);
             if (f != null) {
               session.commit();
			   inboundDocumentHandler.receivedFile(f, outboundClass, propertyBag);   
             }
           }
           else if ("ocrprocessing".equalsIgnoreCase(messageType)) {        // map message
              f = processMapMessage(message);
              if (f != null) {
                session.commit();
                inboundDocumentHandler.receivedFile(f, outboundClass, propertyBag);
              }
           }
           else if (message instanceof TextMessage) {               // text message
             f = processTextMessage(message);
             if (f != null) {
               session.commit();
               inboundDocumentHandler.receivedFile(f, outboundClass, propertyBag);
             }
           }
           else if (message instanceof StreamMessage) {             // stream message
             f = processStreamMessage(message);
             if (f != null) {
               session.commit();
               inboundDocumentHandler.receivedFile(f, outboundClass, propertyBag);
             }
           }    
           else {                                                   // unknown message type
              log.error("Undefined message received from JMS server. Cannot process this message");
           }
           // A message that gave no file goes back to the queue, not out with the next commit.
           if (f == null) {
              session.rollback();
           }
       }
       catch(JMSException jmse) {
         log.error("A JMS error has occurred.  Cannot process this message" + jmse,jmse);
       }
       catch (DocumentCreationException e) {
          log.error("An error occurred trying to create a document for the file " + tempFolder + e, e);
       }
       catch (Exception e) {
          log.error("A fatal error has occured.  Cannot process this message" + e, e);
          try {
              session.rollback();
          }
          catch (Exception rollbackFailed) {
            log.error(rollbackFailed);             
          }
        }
       
         
      }
   }    
      
    
 
     
   /**
    * This method reads the body of a BytesMessage into a byte array.
    * It creates a temporary file in the processing folder and
    * writes the bytes to the new temporary file.
    *
    * @param message - really a BytesMessage that contains the image file.
    * @return File - the temporary file in the processing folder.
    */
   public File processBytesMessage(Message message) {
       try {
           BytesMessage byteMessage = (BytesMessage)message;
           String fileExtension = byteMessage.getStringProperty("ScritturaInboundDocExtension");                               
           // create a new byte array with the size of the file itself
           byte[] byteArray = new byte[(int)byteMessage.getBodyLength()];
           // read the bytes into the new byte array
           byteMessage.readBytes(byteArray, (int)byteMessage.getBodyLength());
           log.debug("The extension of the file name received from the JMS Byte Message is " + fileExtension);
           log.debug("the queueconnection factory is " + queueConnectionFactory);
           log.debug("the folder is " + this.tempFolder);
           File outFile = File.createTempFile("ByteMessageFileForOcr", "." + fileExtension, new File(this.tempFolder));
           log.debug("Created temporary file as " + outFile.getName());
           FileOutputStream oStream = new FileOutputStream(outFile);
           
           try {
              oStream.write(byteArray, 0, byteArray.length);
              oStream.flush();
           } finally {
              oStream.close();
           }
           propertyBag.put("message_type", "imageprocessing");
           // the resource id belongs to an ocrprocessing message only
           propertyBag.remove("resource");
           return outFile;
                 
         }
         catch(Exception e) {
            log.error("Error while processing Byte Message" + e);
  
         }
       
        return null;
   }
   
   
   /**
    * This method gets the file from the image drop box according to the path
    * included in the message.  It creates a temporary file in 
    * the processing folder.  It copies the bytes from the file in the image drop
    * box to the temporary file.
    *
    * @param message - really a MapMessage that contains the path to the image 
    * file contained in the image drop box path.
    * @return - File the temporary file in the processing folder.
    */
   public File processMapMessage(Message message) {
      try {
         MapMessage ocrMessage = (MapMessage)message;
         int docResId = ocrMessage.getIntProperty("resource");
         log.debug("the resource id is  " + docResId);
         String fileName = ocrMessage.getStringProperty("filename");
         log.debug("the input file name is " + fileName);
         File inFile = new File(fileName);
         String fName = inFile.getName();
         log.debug("the processing folder is " + tempFolder);
         String newFileNamePath = tempFolder + "/" + fName;
         File outFile = new File(newFileNamePath);
         FileUtil.copyFile(inFile, outFile);
         propertyBag.put("resource", new Integer(docResId));
         propertyBag.put("message_type", "ocrprocessing");
         log.debug("the temp file name is " + outFile.getName());
         return outFile;
      }
      catch(Exception e) {
         log.error("Error while processing Map Message" + e);
    
      }
      return null;
   }
  
   
   /**
    * There is no support for stream messages or text messages;
    * these methods always return null.
    */
   public File processTextMessage(Message message) {
      return null;
   }
   
   
   public File processStreamMessage(Message message) {
      return null;
   }

   
}
