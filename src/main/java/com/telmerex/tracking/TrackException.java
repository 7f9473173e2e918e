/*
 * Exception raised by trackers, built from a message, a cause or both, each passed unchanged to
 * EmbeddingException.
 */
package com.telmerex.tracking;

import com.telmerex.EmbeddingException;

/**
 * Exception thrown by trackers.
 * 
 */
public class TrackException extends EmbeddingException {

	public TrackException (String message) {
		super(message);
	}

	public TrackException(Throwable e) {
		super(e);
	}

	public TrackException(String message, Throwable e) {
		super(message, e);
	}
}
