package com.telmerex.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The CacheQueue is an item based queue.  CacheQueue performs push and pop 
 * operations.  Once the maximum queue length is reached, any additional items
 * are past on as a SoftReference.
 * 
 *
 */
public class CacheQueue 
{

	/**
	 * Each key in items maps either to a QueueItem that is strongly held, linked into the list and
	 * counted in length, or to a SoftReference to an unlinked item that is not counted. head is
	 * the most recently used item and tail the least. No method is synchronized.
	 */
	private class QueueItem 
    {
		public Object key;
		public Object value;
		public QueueItem next;
		public QueueItem previous;

		/**
		* Constructs a QueueItem object based on a key and its value.
		* @param key key of the item stored in the queue.
		* @param value value of the item stored in the queue.
		*/
		public QueueItem(Object key, Object value) 
        {
			this.key	= key;
			this.value 	= value;
		}
	}
	/**
	 * length counts only linked items, never soft-referenced ones.
	 */
	private int length 										= 0;
	private int maxLength 									= -1;
	private HashMap items 									= new HashMap();
	private QueueItem head 									= null;
	private QueueItem tail 									= null;

	/**
	 * Constructs the queue with the maximum queue length.
	 * @param maxLength maximum number of items in the queue (max).
	 */
	public CacheQueue(int maxLength) 
    {
		this.maxLength = maxLength;
	}

	/**
	 * Gets the value stored for the given key and moves it to the head of the
	 * queue.  Returns null if the key is unknown or its value has been collected.
	 */
	public Object get(Object key) 
    {
		QueueItem queueItem 								= null;
		Object item 										= items.get(key);
		if (item == null) 
        {
			return null;
		}
		if (item instanceof SoftReference) 
        {
			// The referent may already have been collected. In that case the key is dropped and
			// the lookup reports a miss.
			queueItem 										= (QueueItem)((SoftReference)item).get();
			if (queueItem == null) 
            {
				items.remove(key);
				return null;
			}
			// The revived item is held strongly and counted again. If that exceeds maxLength, the
			// current tail is demoted before the revived item is linked at the head.
			items.put(key, queueItem);
			length++;
			if (length > maxLength) 
            {
				createSoftReference(tail);
			}
		}
		else 
        {
			queueItem 										= (QueueItem)item;
		}
		if (queueItem != head) 
        {		
			removeLinks(queueItem);
			queueItem.next 									= head;
			queueItem.previous 								= null;
			if (head != null) 
            {
				head.previous 								= queueItem;
			}
			head 											= queueItem;
			if (tail == null) 
            {
				tail 										= queueItem;
			}
		}
		return queueItem.value;
	}

	/**
	 * Adds a new queue item to the queue and ensures the value is retained until
	 * the item is removed, or the maxLength is reached.  When that happens, the 
	 * system will move any extra values down to a soft reference.
	 * @param key key of the item to store.
	 * @param value value to store for the key.
	 */
	public void put(Object key, Object value) 
    {
		// An existing key is removed first, so the key is never linked twice and length is not
		// counted twice.
		if (items.containsKey(key)) 
        {
			remove(key);
		}

		QueueItem item 										= new QueueItem(key, value);
		items.put(key, item);
		item.next 											= head;
		if (head != null) 
        {
			head.previous 									= item;
		}
		head 												= item;
		if (tail == null) 
        {
			tail 											= item;
		}
		length++;
		// At most one item, the least recently used tail, is demoted per put. For example, with
		// maxLength 2 the third put softens the first key and length returns to 2.
		if (length > maxLength) 
        {
			createSoftReference(tail);
		}
	}

	/**
	 * Removes a particular item from the cache.
	 * @param key the key of the item to remove
	 */
	public void remove(Object key) 
    {
		QueueItem queueItem 								= null;
		Object item 										= items.get(key);
		// A soft-referenced entry is not counted in length, so only its map entry is dropped.
		if (item instanceof QueueItem) 
        {
			queueItem 										= (QueueItem)item;
			removeLinks(queueItem);
			items.remove(key);
			length--;
		}
		else 
        {
			items.remove(key);
		}
	}

	private void createSoftReference(QueueItem queueItem) 
    {
		if (queueItem != null) 
        {
			// The item is unlinked first, so the demoted item carries no next or previous pointers
			// and get can relink it from scratch.
			removeLinks(queueItem);
			SoftReference ref 								= new SoftReference(queueItem);
			items.put(queueItem.key, ref);
			length--;
		}
	}

	/**
	 * Method to remove all items from the cache list
	 */
	public void flush() 
    {
		head 												= null;
		tail 												= null;
		length 												= 0;
		items.clear();
	}
	
	/**
	 * This repairs the neighbours and head or tail, then clears the item's own pointers. For an
	 * item that is not in the list it changes nothing.
	 */
	private void removeLinks(QueueItem queueItem) 
    {
		if (queueItem.previous != null) 
        {
			queueItem.previous.next 						= queueItem.next;
			if (queueItem.next != null) 
            {
				queueItem.next.previous 					= queueItem.previous;	
			}
			else 
            {	
				queueItem.previous.next 					= null;
			}
		}
		else if (queueItem.next != null) 
        {
			queueItem.next.previous 						= null;
		}
		if (queueItem == head) 
        {
			head 											= queueItem.next;	
		}
		if (queueItem == tail) 
        {
			tail 											= queueItem.previous;	
		}
		queueItem.next 										= null;
		queueItem.previous 									= null;
	}

	/**
	 * Performs a toString process to give the user the contents of the CacheQueue.
	 */
	public String toString() 
    {
		// The keys are printed forwards from head and then backwards from tail. Both lines should
		// list the same keys in reverse order of each other.
		StringBuffer buffer 								= new StringBuffer();
		buffer.append("CacheQueue (" + length + " of " + maxLength + ")\n");
		QueueItem queueItem 								= head;
		while (queueItem != null) 
        {
			buffer.append(queueItem.key);
			if (queueItem.next != null) 
            {
				buffer.append(" -> ");
			}
			queueItem 										= queueItem.next;	
		}
		buffer.append('\n');
		queueItem 											= tail;
		while (queueItem != null) 
        {
			buffer.append(queueItem.key);
			if (queueItem.previous != null) 
            {
				buffer.append(" -> ");
			}
			queueItem 										= queueItem.previous;	
		}
		buffer.append('\n');		
		return buffer.toString();	
	}
}
