package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.OCRPluginConfig;
import com.quarodex.imaging.plugins.ImagePluginException;
import com.quarodex.imaging.plugins.OCRPlugin;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class ties together the individual imaging processing classes which (together) form the 
 * core Image Processing technology in SIPS.
 * <br><br><i>Processing time is tracked when the debug log level is enabled.</i>
 *
 */
public class ImageProcessing {

   /** The logger object for this class. */
   static Logger       logger = Logger.getLogger(ImageProcessing.class);
   
   /** Splitter configuration */
   private Map splitterConfig;
   /** Splitter reference */
   private SplitDetection splitter;

   String outputFormat;

   /** Folder used for processing */
   private String processingDir;

   /** Holder for list of OCR plugin configurations */
   OCRPluginConfig[] ocrPlugins;
   
   /** Cover Page detection plugin reference */
   private CoverPageDetection coverDetect;
   
   /** Cover page configuration */
   private Map coverDetectConfig;
   
   /** Cover page deletion setting from the configuration */
   private boolean coverDelete;
   
   private boolean deleteCoverPage;
   

   /**
    * Instantiates a new ImageProcessing object using the specified Config
    * to lookup initialisation parameters.
    * @param config The system Config object
    * @throws InitialisationException Failed to correctly initialise the ImageProcessing object
    */
   public ImageProcessing(Config config)
      throws InitialisationException  
   {
      this.ocrPlugins = config.getOCRPlugins();
      for (int i = 0; i < ocrPlugins.length; ++i) {
         try {
            // Instantiate the plugin and initialise it
            OCRPlugin ocrPlugin = 
               (OCRPlugin) Class.forName(ocrPlugins[i].getClassname()).newInstance();     
            ocrPlugin.init(ocrPlugins[i]);
            
         } catch (ClassNotFoundException e) {
            throw new InitialisationException("Class " +ocrPlugins[i].getClassname()+
               " was not found, check that it is on your classpath and defined in wrapper.conf.", e);
         } catch (Exception e) {
            throw new InitialisationException("Failed to initialise plug-in " +
               ocrPlugins[i].getClassname() + " successfully.", e);
         }
      }
      
      // Splitter preparation
      String splitterClassname = 
         config.getImageProcessingConfig().getSplittingClassname();
      try {
         // Instantiate the plugin and initialise it
         splitter = (SplitDetection)
         Class.forName(splitterClassname).newInstance();     
         
      } catch (ClassNotFoundException e) {
         throw new InitialisationException("Class " +splitterClassname+
            " was not found, check that it is on your classpath and defined in wrapper.conf.", e);
      } catch (Exception e) {
         throw new InitialisationException("Failed to initialise splitter successfully.", e);
      }   
      splitterConfig = config.getImageProcessingConfig().getSplittingParams();

      // Other configuration
      processingDir = config.getImageProcessingConfig().getFolder();
      DocumentSplitter.init(processingDir);

      // Cover page processing
      String coverClassname = config.getImageProcessingConfig().getCoverClassname();
      try {
         // Instantiate the plugin and initialise it
         coverDetect = (CoverPageDetection) Class.forName(coverClassname).newInstance();     
         
      } catch (ClassNotFoundException e) {
         throw new InitialisationException("Class " +coverClassname+
            " was not found, check that it is on your classpath and defined in wrapper.conf.", e);
      } catch (Exception e) {
         throw new InitialisationException("Failed to initialise cover page detection successfully.", e);
      }
      coverDetectConfig = config.getImageProcessingConfig().getCoverParams();      
      coverDelete = config.getImageProcessingConfig().isCoverDelete();
   }

   /**
    * Pass the specified document through the OCR plug-ins and the Splitting process,
    * and flag documents that have a cover page.
    * The document is broken into one or more smaller documents if the Splitting process suggests this.
    * @param doc The document to be processed
    * @return The List of split documents.
    * @throws ImageLibraryException Thrown when an error occurred.
    */
   public List processDocument(Document doc)
      throws ImageLibraryException 
   {
      Date t1 = new Date();
      Date t2 = new Date();
      List docs = new LinkedList();
      
      if (logger.isDebugEnabled()) {
         t1 = new Date();
      }
      
      // Forward the document through OCR plug-in filters
      for (int i = 0; i < ocrPlugins.length; ++i) {
         OCRPluginConfig ocrPluginConfig = ocrPlugins[i];
         try {
            logger.debug("Loading plugin: " + ocrPluginConfig.getClassname());
            // Instantiate the plugin and initialise it
            OCRPlugin ocrPlugin = 
               (OCRPlugin) Class.forName(ocrPluginConfig.getClassname()).newInstance();     
            ocrPlugin.init(ocrPluginConfig);      
            logger.debug("plugin loaded.");
            
            // Process the document
            ocrPlugin.processDocument(doc);
            
         } catch (ClassNotFoundException e) {
            throw new ImageLibraryException("Plugin class was not found, check configuration: "
                  + ocrPluginConfig.getClassname(), e);
         } catch (ImagePluginException e) {
            throw new ImageLibraryException(e);
         } catch (Throwable t) {
            throw new FatalImageLibraryException(t);
         }         
      }
      
      if (logger.isDebugEnabled()) {
         t2 = new Date();
         logger.debug("Document processed by plugins in " + 
            (t2.getTime() - t1.getTime()) + "ms");
         t1 = new Date();
      }
      
      // Split the document
      try {
         docs = splitter.detectSplits(doc, splitterConfig);
         if (docs == null || docs.size() == 0) {
            throw new SplittingException("Invalid number of documents returned from splitting");
         }
         
      } catch (Exception e) {
         logger.error("Failed to split document " + doc + ", sending on unsplit.", e);
         if (docs == null) {
            docs = new LinkedList();
         }
         docs.add(doc);
      }
      
      // Tracking
      if (logger.isDebugEnabled()) {
         t2 = new Date();
         logger.debug("Document split in " + 
            (t2.getTime() - t1.getTime()) + "ms");
      }
      
      // Handle cover pages
      Iterator iter = docs.iterator();
      while (iter.hasNext()) {
         Document d = (Document)iter.next();
         try {
            if (coverDetect.hasCoverPage(d, coverDetectConfig)) {      
               logger.info("Detected cover page.");
               d.setCoverPage();
            } else {
               logger.debug("No cover page detected.");
            }
         } catch (Exception e) {
            logger.error("An error occurred whilst trying to detect the presense of a cover page.", e);
         }
      }
      
      return docs;
   }
}
