/*
 * Builds one OutboundCommunications handler per configured class plus a default handler, then
 * routes each processed Document to one of them by the name the document carries. init must run
 * first, since it fills the map and the default that documentOutbound and the getters read.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.config.OutboundConfig;
import com.quarodex.imaging.config.OutboundConfigWrapper;
import com.quarodex.imaging.util.EncryptDecrypt;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used a central holder for the configured outbound handlers, to
 * ensure all classes are initialised and documents are passed to the correct
 * outbound handlers.
 * 
 */
public class OutboundCommunicationsHub {

  static Logger logger = Logger.getLogger(OutboundCommunicationsHub.class);

  HashMap outboundClasses = new HashMap();

  OutboundCommunications defaultOutbound;

  public void init(OutboundConfigWrapper outboundConfigWrapper, EncryptDecrypt encrypter) throws InitialisationException {
	  List outboundConfigs = outboundConfigWrapper.getOutboundHandlers();
	  try {
		
	    logger.debug("ready to instantiate the custom classes");
	    for (int i = 0; i < outboundConfigs.size(); i++) {
	      OutboundConfig outboundConfig = (OutboundConfig) outboundConfigs.get(i);
	      // Any exception here, from a bad class name or from a handler's own init, is wrapped in
	      // InitialisationException and stops later handlers and the default from loading.
	      OutboundCommunications outbound = (OutboundCommunications) Class.forName(outboundConfig.getClassname()).newInstance();
	      outbound.init(outboundConfig.getParams(), encrypter);
	      // Keyed by the class name exactly as configured; a class listed twice keeps only the
	      // later instance.
	      outboundClasses.put(outboundConfig.getClassname(), outbound);
	    }
	    
	    logger.debug("ready to instantiate the default class");
	    defaultOutbound = (OutboundCommunications) Class.forName(outboundConfigWrapper.getDefaultConfig().getClassname()).newInstance();
	    defaultOutbound.init(outboundConfigWrapper.getDefaultConfig().getParams(), encrypter);
	      
	  } catch (Exception e){
		throw new InitialisationException(e);  
	  }
  }

  public void documentOutbound(Document doc) throws CommunicationsException {
	if (doc.getOutboundClass() == null) {
      throw new CommunicationsException("No outbound class defined for this document. Cannot create the outboud comms.");
	} else if (doc.getOutboundClass().equalsIgnoreCase("default")) {
		this.getDefaultOutboundClass().documentOutbound(doc);
	} else if (this.getOutboundClass(doc.getOutboundClass()) == null) {
      throw new CommunicationsException("The outbound class " + doc.getOutboundClass() + " is not configured.");
	} else {
		this.getOutboundClass(doc.getOutboundClass()).documentOutbound(doc);
    }
  }

  public OutboundCommunications getOutboundClass(String name) {
    return (OutboundCommunications) outboundClasses.get(name);
  }
  
  public OutboundCommunications getDefaultOutboundClass() {
	  return defaultOutbound;
  }

}
