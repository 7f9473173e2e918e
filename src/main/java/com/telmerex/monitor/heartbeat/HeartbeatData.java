package com.telmerex.monitor.heartbeat;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds heartbeat information.
 */
public class HeartbeatData
{
	/**
	 * The protocol signature sent in every heartbeat message.
	 */
	public static final String PROTOCOL_SIGNATURE = "TmHb";

	/**
	 * The version of the protocol used.
	 */
	public static final short PROTOCOL_VERSION = 1;

	/**
	 * The logger.
	 */
	private Logger log = LoggerFactory.getLogger (HeartbeatData.class);

	/**
	 * The type of service.
	 */
	private String serviceType;

	/**
	 * The name of the service instance.
	 */
	private String serviceInstance;

	/**
	 * The heartbeat timeout in milliseconds.
	 */
	private long timeoutValue;

	/**
	 * The process ID.
	 */
	private int processId;

	/**
	 * The thread count.
	 */
	private int threadCount;

	/**
	 * The number of non responding threads.
	 */
	private int nonRespondingThreadCount;

	/**
	 * The thread data.
	 */
	private ThreadData[] threadData;

	/**
	 * Creates a new instance of HeartbeatData with the specified content.
	 *
	 * @param receivedTime time when the heartbeat data was received
	 * @param message heartbeat message
	 * @param log logger element
	 * @throws HeartbeatException if an error occurred while parsing
	 * @deprecated use {@link #HeartbeatData(long, byte[])}
	 */
	@Deprecated
	public HeartbeatData (long receivedTime, byte[] message, Logger log) throws HeartbeatException
	{
		parse (receivedTime, message);
	}

	/**
	 * Creates a new instance of HeartbeatData with the specified content.
	 *
	 * @param receivedTime time when the heartbeat data was received
	 * @param message heartbeat message
	 * @throws HeartbeatException if an error occurred while parsing
	 */
	public HeartbeatData (long receivedTime, byte[] message) throws HeartbeatException
	{
		parse (receivedTime, message);
	}

	/**
	 * Parses the heartbeat message.
	 *
	 * @param serviceHeartbeatTime the report time assigned to each thread's data
	 * @param message the message to parse
	 * @throws HeartbeatException when an error occurred while parsing the heartbeat
	 */
	private void parse (long serviceHeartbeatTime, byte[] message) throws HeartbeatException
	{
		// The hex dump is built only at debug level, because formatting every byte has a cost on
		// each message.
		if (log.isDebugEnabled ())
		{
			logHeartbeatData (message);
		}

		// Set up a buffer and the byte order.
		ByteBuffer buffer = ByteBuffer.allocate (message.length);
		// The byte order must match HeartbeatMessageBuilder, which writes little endian; otherwise
		// every short and int would read wrong.
		buffer.order (ByteOrder.LITTLE_ENDIAN);
		buffer.put (message);
		// After put the position sits at the end, so it is reset to read from the first byte.
		buffer.position (0);

		try
		{
			// Verify the signature.
			String signature = getStringFromBuffer (buffer, PROTOCOL_SIGNATURE.length ());
			// The signature is read as exactly four raw bytes with no length prefix.
			if (!signature.equals (PROTOCOL_SIGNATURE))
			{
				log.error ("TMA-HB-30202 Incorrect message signature '" + signature + "'");
				throw new HeartbeatException ("Not a heartbeat message");
			}

			// Verify the protocol version.
			short version = buffer.getShort ();
			if (version != PROTOCOL_VERSION)
			{
				log.error ("TMA-HB-30202 Incorrect protocol version '" + version + "'");
				// A version of 1 written big endian reads here as 0x0100 (256), so this value
				// points to a byte order mismatch.
				if (version == 0x0100)
				{
					log.error ("TMA-HB-30202 Hint: Protocol uses Little Endian byte order");
				}
				throw new HeartbeatException ("Not a heartbeat message");
			}

			// Message verification complete, start reading data.
			serviceType = getStringFromBuffer (buffer);
			log.debug ("TMA-HB-00000 ServiceType: " + serviceType);

			serviceInstance = getStringFromBuffer (buffer);
			log.debug ("TMA-HB-00000 ServiceInstance: " + serviceInstance);

			processId = buffer.getInt ();
			log.debug ("TMA-HB-00000 ProcessId: " + processId);

			int interval = buffer.getInt ();
			log.debug ("TMA-HB-00000 Timeout value in seconds: " + interval);
			// The sender gives seconds and this stores milliseconds, e.g. 60 becomes 60000.
			timeoutValue = interval * 1000L;

			// Read thread data.
			threadCount = buffer.getInt ();
			log.debug ("TMA-HB-00000 Number of threads: " + threadCount);
			// A negative count means no thread data was sent; the builder writes -1 when it has no
			// thread collection. The non-responding count then becomes -1 and the array is empty,
			// never null.
			if (threadCount < 0)
			{
				nonRespondingThreadCount = -1;
				threadData = new ThreadData[0];
			}
			else
			{
				nonRespondingThreadCount = 0;
				// Each thread entry holds at least an id, a string length, an age and an interval.
				if (threadCount > buffer.remaining () / 14)
				{
					throw new BufferUnderflowException ();
				}
				// The check above bounds this allocation: at 14 bytes per minimal entry, 100
				// remaining bytes allow at most 7 threads.
				threadData = new ThreadData[threadCount];
				for (int i = 0; i < threadCount; i++)
				{

					int id = buffer.getInt ();
					String name = getStringFromBuffer (buffer);
					int age = buffer.getInt ();
					int delta = buffer.getInt ();

					// Every thread gets the message's receive time as its report time.
					threadData[i] = new ThreadData (serviceHeartbeatTime, id, name, age, delta);
					if (!threadData[i].isResponding ())
					{
						nonRespondingThreadCount++;
					}

					if (log.isDebugEnabled ())
					{
						log.debug ("TMA-HB-00000 ThreadId   : " + id);
						log.debug ("TMA-HB-00000 ThreadName : " + name);
						log.debug ("TMA-HB-00000 Age        : " + age);
						log.debug ("TMA-HB-00000 Interval   : " + delta);
						if (!threadData[i].isResponding ())
						{
							log.debug ("TMA-HB-00000 --> Thread is not responding");
						}
					}
				}
			}
		}
		catch (BufferUnderflowException e)
		{
			// Underflows from the ByteBuffer and from the explicit length and count checks all end
			// up here as a HeartbeatException.
			log.error ("TMA-HB-30203 Attempting to read more data than available");
			throw new HeartbeatException ("Error while reading heartbeat data");
		}
	}

	/**
	 * Gets a string from the specified buffer.
	 *
	 * @param buffer the byte buffer
	 * @param length the length
	 * @return string the string
	 * @throws HeartbeatException the heartbeat exception
	 */
	private String getStringFromBuffer (ByteBuffer buffer, int length) throws HeartbeatException
	{
		// Negative lengths (e.g. a prefix above 32767 read as a signed short) and lengths past the
		// end are rejected before any bytes are consumed.
		if (length < 0 || length > buffer.remaining ())
		{
			throw new BufferUnderflowException ();
		}
		byte[] temp = new byte[length];
		buffer.get (temp);
		try
		{
			return new String (temp, 0, length, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			log.error ("TMA-HB-30203 The UTF-8 character set is not supported");
			throw new HeartbeatException ("Cannot read string from heartbeat message");
		}
	}

	/**
	 * Gets a string from the specified buffer.
	 *
	 * @param buffer the buffer
	 * @return string the extracted string
	 * @throws HeartbeatException the heartbeat exception
	 */
	private String getStringFromBuffer (ByteBuffer buffer) throws HeartbeatException
	{
		// The length prefix is a signed little endian short.
		int length = buffer.getShort ();
		return getStringFromBuffer (buffer, length);
	}

	/**
	 * Logs the heartbeat message as hex bytes at debug level.
	 *
	 * @param data the heartbeat message
	 */
	private void logHeartbeatData (byte[] data)
	{
		String nibbleToCharTable = "0123456789ABCDEF";
		int SIZE = 20;
		int length = data.length;

		log.debug ("TMA-HB-00000 Message length = " + length);

		// An empty message logs only its length.
		if (length == 0)
			return;

		int hi = 0;
		// Rounds up: 41 bytes at 20 per line gives 3 lines.
		int nblock = ((length - 1) / SIZE) + 1;

		for (int iblock = 0; iblock < nblock; iblock++)
		{
			StringBuffer msg = new StringBuffer ("Message:");

			int lo = hi;
			hi = Math.min (lo + SIZE, length);

			for (int i = lo; i < hi; i++)
			{
				msg.append (' ');
				msg.append (nibbleToCharTable.charAt ((data[i] >>> 4) & 0x0F));
				msg.append (nibbleToCharTable.charAt (data[i] & 0x0F));
			}

			log.debug ("TMA-HB-00000 " + msg.toString ());
		}
	}

	/**
	 * Gets the service type.
	 *
	 * @return String service type.
	 */
	public String getServiceType ()
	{
		return serviceType;
	}

	/**
	 * Gets the service instance.
	 *
	 * @return String service instance.
	 */
	public String getServiceInstance ()
	{
		return serviceInstance;
	}

	/**
	 * Gets the timeout value.
	 *
	 * @return the timeout value in milliseconds.
	 */
	public long getTimeoutValue ()
	{
		return timeoutValue;
	}

	/**
	 * Get the Process ID.
	 *
	 * @return int the process ID.
	 */
	public int getProcessId ()
	{
		return processId;
	}

	/**
	 * Get the Thread Data.
	 *
	 * @return thread data.
	 */
	public ThreadData[] getThreadData ()
	{
		return threadData;
	}

	/**
	 * Get the number of threads.
	 *
	 * @return number of threads.
	 */
	public int getThreadCount ()
	{
		return threadCount;
	}

	/**
	 * Get the number of non-responding threads.
	 *
	 * @return number of non-responding threads.
	 */
	public int getNonRespondingThreadCount ()
	{
		return nonRespondingThreadCount;
	}
}
