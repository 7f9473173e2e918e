package com.telmerex.monitor.heartbeat;

/**
 * Exception class for Heartbeat exceptions.
 */
public class HeartbeatException extends Exception
{
	/**
	 * Instantiates a new heartbeat exception.
	 */
	public HeartbeatException ()
	{
		super ();
	}

	/**
	 * Instantiates a new heartbeat exception.
	 *
	 * @param message the message
	 */
	public HeartbeatException (String message)
	{
		super (message);
	}

	/**
	 * Instantiates a new heartbeat exception.
	 *
	 * @param message the message
	 * @param t the cause
	 */
	public HeartbeatException (String message, Throwable t)
	{
		// Keeps the cause, as HeartbeatMessageBuilder and HeartbeatConnection do when wrapping
		// encoding and I/O failures.
		super (message, t);
	}
}
