package com.telmerex.monitor.heartbeat;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;

/**
 * Heartbeat message builder - builds the message.
 */
public class HeartbeatMessageBuilder
{
	/**
	 * The type of service.
	 */
	private String serviceType;
	/**
	 * Service instance.
	 */
	private String serviceInstance;
	/**
	 * Process ID.
	 */
	private int processId;
	/**
	 * Timeout value.
	 */
	private int timeoutValue;
	/**
	 * A collection of referenced threads.
	 */
	private Collection<ThreadData> threads;

	/**
	 * No-arg constructor.
	 */
	public HeartbeatMessageBuilder ()
	{
		// With a null service type, build fails until setServiceType is called; null threads are
		// sent as a count of -1.
		this (null, "", -1, 5, null);
	}

	/**
	 * Constructor.
	 *
	 * @param serviceType the service type
	 * @param serviceInstance the service instance
	 * @param processId the process ID
	 * @param timeoutValue the timeout value
	 * @param threads the threads
	 */
	public HeartbeatMessageBuilder (String serviceType, String serviceInstance, int processId, int timeoutValue,
			Collection<ThreadData> threads)
	{
		super ();
		this.serviceType = serviceType;
		this.serviceInstance = serviceInstance;
		this.processId = processId;
		this.timeoutValue = timeoutValue;
		this.threads = threads;
	}

	/**
	 * Constructor.
	 *
	 * @param serviceType the service type
	 * @param serviceInstance the service instance
	 * @param processId the process ID
	 * @param timeoutValue the timeout value
	 */
	public HeartbeatMessageBuilder (String serviceType, String serviceInstance, int processId, int timeoutValue)
	{
		this (serviceType, serviceInstance, processId, timeoutValue, null);
	}

	/**
	 * Set the service type.
	 *
	 * @param serviceType the service type
	 */
	public void setServiceType (String serviceType)
	{
		this.serviceType = serviceType;
	}

	/**
	 * Set the service instance.
	 *
	 * @param serviceInstance the service instance
	 */
	public void setServiceInstance (String serviceInstance)
	{
		this.serviceInstance = serviceInstance;
	}

	/**
	 * Set the process ID.
	 *
	 * @param processId the process ID
	 */
	public void setProcessId (int processId)
	{
		this.processId = processId;
	}

	/**
	 * Set the timeout value.
	 *
	 * @param timeoutValue the timeout value
	 */
	public void setTimeoutValue (int timeoutValue)
	{
		this.timeoutValue = timeoutValue;
	}

	/**
	 * Set the threads.
	 *
	 * @param threads the thread collection
	 */
	public void setThreads (Collection<ThreadData> threads)
	{
		this.threads = threads;
	}

	/**
	 * Builds the heartbeat message.
	 *
	 * @return byte[] the heartbeat message.
	 * @throws HeartbeatException if the message cannot be built
	 */
	public byte[] build () throws HeartbeatException
	{
		return buildMessage (-1);
	}

	/**
	 * Builds the heartbeat message for service timestamp.
	 *
	 * @param serviceTimestamp service timestamp
	 * @return the heartbeat message
	 * @throws HeartbeatException the heartbeat exception
	 */
	public byte[] buildForServiceTimestamp (long serviceTimestamp) throws HeartbeatException
	{
		return buildMessage (serviceTimestamp);
	}

	/**
	 * Builds the heartbeat message.
	 *
	 * @param serviceTimestamp service time stamp
	 * @return the heartbeat built out as bytes
	 * @throws HeartbeatException the heartbeat exceptions
	 */
	private byte[] buildMessage (long serviceTimestamp) throws HeartbeatException
	{
		if (serviceType == null)
		{
			throw new HeartbeatException ("ServiceType must be specified");
		}

		// The header and each thread entry are staged in one 1024-byte buffer and then copied
		// here, so any single entry must fit in 1024 bytes.
		ByteArrayOutputStream result = new ByteArrayOutputStream (1024);
		ByteBuffer buffer = java.nio.ByteBuffer.allocate (1024);
		buffer.order (ByteOrder.LITTLE_ENDIAN);

		// The signature is written without a length prefix; the reader takes its length from
		// PROTOCOL_SIGNATURE.
		putString (buffer, HeartbeatData.PROTOCOL_SIGNATURE);
		buffer.putShort (HeartbeatData.PROTOCOL_VERSION);
		putStringWithLength (buffer, serviceType);
		putStringWithLength (buffer, serviceInstance);
		buffer.putInt (processId);
		// Sent in seconds; HeartbeatData multiplies it by 1000.
		buffer.putInt (timeoutValue);

		// -1 tells the reader that no thread data follows, which is distinct from an empty
		// collection sent as 0.
		int threadCount = (threads == null) ? -1 : threads.size ();
		buffer.putInt (threadCount);

		result.write (buffer.array (), 0, buffer.position ());

		if (threads != null)
		{
			for (ThreadData threadData : threads)
			{
				// Reuses the staging buffer from position 0; only the bytes up to the position are
				// copied below.
				buffer.rewind ();
				buffer.putInt (threadData.getThreadId ());
				putStringWithLength (buffer, threadData.getThreadName ());

				int threadAge;
				// With a timestamp, age is recomputed in seconds from the thread's own report
				// time: a timestamp of 100000 and a thread report time of 40000 give age 60. build
				// passes -1, so the stored age is sent instead.
				if (serviceTimestamp > 0)
				{
					threadAge = (int) ((serviceTimestamp - threadData.getThreadReportTime ()) / 1000L);
				}
				else
				{
					threadAge = threadData.getAge ();
				}

				buffer.putInt (threadAge);
				buffer.putInt (threadData.getInterval ());

				result.write (buffer.array (), 0, buffer.position ());
			}
		}

		return result.toByteArray ();
	}

	/**
	 * Adds a string to the buffer.
	 *
	 * @param buffer the buffer
	 * @param string the string
	 * @throws HeartbeatException the heartbeat exception
	 */
	private void putString (ByteBuffer buffer, String string) throws HeartbeatException
	{
		try
		{
			buffer.put (string.getBytes ("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HeartbeatException ("Failed to add string to message buffer", e);
		}
	}

	/**
	 * Adds a string to the buffer and prefixes it with the string's length.
	 *
	 * @param buffer the buffer
	 * @param string the string
	 * @throws HeartbeatException the heartbeat exception
	 */
	private void putStringWithLength (ByteBuffer buffer, String string) throws HeartbeatException
	{
		try
		{
			if (string != null)
			{
				byte[] data = string.getBytes ("UTF-8");
				buffer.putShort ((short) data.length);
				buffer.put (data);
			}
			else
			{
				// Null is sent as an empty string, so it reads back as "" and not as null.
				buffer.putShort ((short) 0);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HeartbeatException ("Failed to add string to message buffer", e);
		}
	}
}
