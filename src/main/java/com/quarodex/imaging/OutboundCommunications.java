package com.quarodex.imaging;

import com.quarodex.imaging.util.EncryptDecrypt;

import java.util.Map;

/**
 * Base class for outbound handlers. The hub builds each one through its no-argument constructor
 * and calls init once, before any document is passed to documentOutbound.
 */
public abstract class OutboundCommunications {
	
	/**
	 * Called to allow the implementor to initialise itself.
	 * @param params A set of parameters, a map of the configuration item names and values. Taken from the configuration file.
	 * @param encrypter utility class used to encrypt or decrypt passwords store in config files
	 * @throws InitialisationException
	 */
	public abstract void init(Map params, EncryptDecrypt encrypter) throws InitialisationException;
	
	/**
	 * Called indicate a document has been received and is ready to be processed.
	 * 
	 * @param doc The Document which has been received into the system.
	 * @throws CommunicationsException
	 */
	public abstract void documentInbound(Document doc) throws CommunicationsException;
	
	/**
	 * Called indicate a document has been has been processed are the outcomes of this can be sent back to the client as required.
	 * 
	 * @param doc The Document which has been processed
	 * @throws CommunicationsException
	 */
	public abstract void documentOutbound(Document doc) throws CommunicationsException; 

}
