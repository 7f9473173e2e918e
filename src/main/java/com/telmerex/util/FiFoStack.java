package com.telmerex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FiFoStack is a thread save stack with an unlimited number of items. The
 * thread save operation is secured by using synchronized statements and
 * synchronizing on the actual stack.
 * 
 *
 */
public class FiFoStack<T> {

	/**
	 * pop returns the oldest pushed item, so despite the class name the order is first in, first
	 * out.
	 */
	private Logger log = LoggerFactory.getLogger(FiFoStack.class);

	private List<T> itemStack;

	/**
	 * The initial load is not synchronized, since it runs before the instance can be shared. A
	 * null collection throws NullPointerException.
	 */
	public FiFoStack(Collection<T> initialLoad) {
		this();
		for (T item: initialLoad) {
			itemStack.add(item);
		}
	}

	public FiFoStack() {
		log.debug("Created a new Query Stack");
		itemStack = new ArrayList<T>();
	}

	/**
	 * Pushes a new item onto the stack
	 * 
	 */
	public void push(T item) {
		synchronized (itemStack) {
			itemStack.add(item);
		}
	}

	/**
	 * Pops the first item on the stack or null if there is no next
	 * 
	 */
	public T pop() {
		T firstItem = null;
		synchronized (itemStack) {
			// The check and the removal happen under one lock, so two callers cannot pop the same
			// item. Calling hasNext again is fine because the monitor is reentrant.
			if (hasNext()) {
				firstItem = itemStack.get(0);
				// remove(0) shifts the remaining items, so each pop costs time proportional to
				// size.
				itemStack.remove(0);
			}
		}
		return firstItem;
	}

	/**
	 * Returns if there is a "next" on the stack or not
	 * 
	 */
	public boolean hasNext() {
		synchronized (itemStack) {
			return !itemStack.isEmpty();
		}
	}

	/**
	 * Returns the number of elements on the stack
	 * @return number of stacked elements
	 */
	public int size() {
		synchronized(itemStack) {
			return itemStack.size();
		}
	}

}
