package com.quarodex.imaging;

import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.ConfigurationException;
import com.quarodex.imaging.util.FileUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Implements a queue for documents using synchronize methods
 * on underlying LinkedList object.
 */
public class DocumentQueue {
	
	private boolean isAccepting;
	private LinkedList queue;
	private int maxSize;
	private static Logger logger = Logger.getLogger(DocumentQueue.class);
	
	/**
	 * maxSize must be at least 1. With zero or less, every enqueue waits, since the size is always
	 * at least maxSize.
	 */
	public DocumentQueue(int maxSize) {
		this.isAccepting = true;
		this.maxSize = maxSize;
		queue = new LinkedList();
	}
	
	/**
	 * Enqueues an item at the end of the queue, waiting while the queue is full.
	 * @param doc
	 * @throws QueueNotAcceptingException 
	 */
	public synchronized void enqueue(Document doc) throws QueueNotAcceptingException {
	    // The condition is rechecked after each wakeup because dequeue and removeFirst wake only
	    // one waiter. Interrupts are ignored and the wait resumes.
	    while (this.size() >= this.maxSize) {
	        logger.debug("waiting...");
	        try { wait (); } 
	        catch (InterruptedException ie) {}
	      }
	    // Checked after waiting, so a producer that was blocked on a full queue still sees the
	    // shutdown.
	    if(!isAccepting) {
	    	throw new QueueNotAcceptingException("The document queue is no longer accepting new documents.");
	    }
		queue.addLast(doc);
		logger.debug(queue.size() + " items in the queue");
		
	}
	
	/**
	 * Dequeues an item, returning null if there are no other elements in the queue
	 * @return
	 */
	public synchronized Document dequeue() {
		Document doc;
		
		try {
			doc = (Document)queue.removeFirst();
		} catch(NoSuchElementException e) {
			// An empty queue gives null rather than an exception.
			return null;
		}
				
		logger.debug(queue.size() + " items in the queue");
		// A slot has been freed, so one producer blocked in enqueue is woken.
		notify();
		
	    return doc;
	}
	
	/**
	 * Returns the object at the front of the queue without deleting it from the
	 * queue.
	 * @return
	 */
	public synchronized Document peek() {
		try {
			return (Document)queue.getFirst();
		} catch(NoSuchElementException e) {
			return null;
		}
	}
	
	/**
	 * Deletes the first item from the Queue (clears it's reference).
	 * Be careful because the object referred to (i.e. the document) is not
	 * cleaned up, so unless the queue has the only reference to it, a memory
	 * leak may be the end result. Use with caution.
	 *
	 */
	public synchronized void removeFirst() throws NoSuchElementException {
		// Throws NoSuchElementException when the queue is empty.
		queue.removeFirst();
		notify();
	}

	public synchronized int size() {
		return queue.size();
	}
	
	public int maxSize() {
		return maxSize;
	}
	
	public boolean full()
	{
		// This is a snapshot; the size can change as soon as the lock is released.
		if(this.size() >= this.maxSize()) return true;
		
		return false;
	}
	
	public boolean isAccepting() {
		return isAccepting;
	}
	
	/**
	 * A graceful shutdown stops intake, wakes blocked producers, then polls every 200 ms until
	 * consumers have emptied the queue, so it blocks the caller. Otherwise each queued document is
	 * moved to the retriable folder.
	 */
	public void shutdown(boolean gracefully) {
		isAccepting = false;
		if(gracefully) {
			logger.info("Inbound document queue is no longer accepting new items, current " +
					"number of items to be processed=" + this.size());
			// notifyAll requires holding this monitor.
			synchronized(this) {
				notifyAll();
			}
			while(this.size() != 0) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
			}
		} else {
			logger.info("Inbound document queue shutting down, all queued items will be " +
					"moved to the RETRIABLE folder.");
			try {
				// The result is not kept; the call only confirms the configuration can be read. On
				// failure, the queued documents are left in place.
				Config.getInstance().getImageProcessingConfig().getFolder();
			} catch (ConfigurationException e1) {
				logger.fatal("Failed to obtain directory, for non-graceful shutdown document " +
						"repository, from configuration. Cannot continue shutdown.");
				return;
			}
			Document doc = this.dequeue();
			String retriableFilename;
			while(doc != null) {
				try {
					retriableFilename = FileUtil.moveDocumentToRetriable(doc);
					logger.warn("Moved " + doc.getFilename() + " to " + retriableFilename);
					doc.cleanup();
				} catch (IOException e) {
					// A document whose move fails has already been removed from the queue and is
					// not cleaned up.
					logger.error("Failed to backup file " + doc.getFilename() + " to RETRIABLE folder. " +
							"The document will have to be moved manually upon startup.");
				}
				doc = this.dequeue();
			}
		}
	}
}
