package com.telmerex.monitor.heartbeat.generator;

import com.telmerex.monitor.heartbeat.HeartbeatException;
import com.telmerex.monitor.heartbeat.HeartbeatMessageBuilder;
import com.telmerex.monitor.heartbeat.LogCodes;
import com.telmerex.monitor.heartbeat.ThreadData;
import com.telmerex.util.ProcessorIdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ThreadGroup whose threads report that they are alive. The group keeps the last heartbeat of
 * each thread and can send the collected thread data as heartbeat messages to the monitoring agent
 * at a fixed interval (automatic heartbeat).
 */
public class MonitoredThreadGroup extends ThreadGroup
{
	private final String serviceType;
	private final String serviceInstance;
	private final int agentPort;
	private final int heartbeatIntervalSeconds;
	private final int maxMonitoredThreads;
	private final Logger log;

	/**
	 * The registered threads by id, guarded by itself.
	 */
	private final Map<Integer, ThreadRecord> threads = new HashMap<Integer, ThreadRecord> ();
	private boolean hasReportedMaximumThreads = false;

	/**
	 * Guards the automatic heartbeat sender and its connection.
	 */
	private final Object senderLock = new Object ();
	private Thread sender;
	private HeartbeatConnection connection;

	/**
	 * Creates a group that only collects thread data and never sends it.
	 *
	 * @param serviceType the type of service, also the name of the group
	 * @param serviceInstance the service instance
	 */
	public MonitoredThreadGroup (String serviceType, String serviceInstance)
	{
		this (serviceType, serviceInstance, HeartbeatGenerator.AGENT_SERVICE_PORT, 0,
				HeartbeatGenerator.AUTO_HEARTBEAT_MAX_THREADS, LoggerFactory.getLogger (MonitoredThreadGroup.class));
	}

	/**
	 * Creates a group that can send heartbeats to the agent.
	 *
	 * @param serviceType the type of service, also the name of the group
	 * @param serviceInstance the service instance
	 * @param agentPort the UDP port of the agent on the local host
	 * @param heartbeatIntervalSeconds the automatic heartbeat interval in seconds
	 * @param maxMonitoredThreads the maximum number of threads recorded
	 * @param log the logger for send failures
	 */
	public MonitoredThreadGroup (String serviceType, String serviceInstance, int agentPort,
			int heartbeatIntervalSeconds, int maxMonitoredThreads, Logger log)
	{
		super (serviceType);
		this.serviceType = serviceType;
		this.serviceInstance = serviceInstance;
		this.agentPort = agentPort;
		this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
		this.maxMonitoredThreads = maxMonitoredThreads;
		this.log = log;
	}

	/**
	 * Records that the thread is alive now.
	 *
	 * @param threadId the thread id
	 * @param threadName the thread name
	 * @param timeoutSeconds seconds after which a silent thread is not responding
	 */
	public void registerThreadHeartbeat (int threadId, String threadName, int timeoutSeconds)
	{
		synchronized (threads)
		{
			if (!threads.containsKey (threadId) && threads.size () >= maxMonitoredThreads)
			{
				if (!hasReportedMaximumThreads)
				{
					hasReportedMaximumThreads = true;
					log.warn (LogCodes.ACCESS_DENIED_WARNING + "Maximum of " + maxMonitoredThreads
							+ " monitored threads reached, thread " + threadName + " is not monitored");
				}
				return;
			}
			threads.put (threadId, new ThreadRecord (threadName, timeoutSeconds, System.currentTimeMillis ()));
		}
	}

	/**
	 * Forgets the thread.
	 *
	 * @param threadId the thread id
	 */
	public void registerThreadTerminating (int threadId)
	{
		synchronized (threads)
		{
			threads.remove (threadId);
		}
	}

	/**
	 * @return the data of each recorded thread, taken now
	 */
	public Collection<ThreadData> getThreadData ()
	{
		long now = System.currentTimeMillis ();
		Collection<ThreadData> result = new ArrayList<ThreadData> ();
		synchronized (threads)
		{
			for (Map.Entry<Integer, ThreadRecord> entry : threads.entrySet ())
			{
				ThreadRecord record = entry.getValue ();
				int age = (int) ((now - record.lastHeartbeat) / 1000L);
				result.add (new ThreadData (now, entry.getKey (), record.name, age, record.timeoutSeconds));
			}
		}
		return result;
	}

	/**
	 * Starts sending a heartbeat at once and then every interval, from a daemon thread. A second
	 * call while sending does nothing.
	 */
	public void startAutomaticServiceHeartbeat ()
	{
		synchronized (senderLock)
		{
			if (sender != null)
			{
				return;
			}
			connection = new HeartbeatConnection (agentPort);
			sender = new Thread (new Runnable ()
			{
				public void run ()
				{
					sendHeartbeats ();
				}
			}, "Heartbeat " + serviceType);
			sender.setDaemon (true);
			sender.start ();
		}
	}

	/**
	 * Stops the automatic heartbeat and closes the connection.
	 */
	public void stopAutomaticServiceHeartbeat ()
	{
		synchronized (senderLock)
		{
			if (sender != null)
			{
				sender.interrupt ();
				sender = null;
				connection.close ();
				connection = null;
			}
		}
	}

	private void sendHeartbeats ()
	{
		Thread current = Thread.currentThread ();
		while (sendHeartbeat (current))
		{
			try
			{
				Thread.sleep (Math.max (heartbeatIntervalSeconds, 1) * 1000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * @return false when the given thread is no longer the sender
	 */
	private boolean sendHeartbeat (Thread current)
	{
		synchronized (senderLock)
		{
			if (sender != current)
			{
				return false;
			}
			try
			{
				HeartbeatMessageBuilder builder = new HeartbeatMessageBuilder (serviceType, serviceInstance,
						ProcessorIdUtil.getIntegerProcessorId (), heartbeatIntervalSeconds, getThreadData ());
				connection.sendMessage (builder.build ());
			}
			catch (HeartbeatException e)
			{
				log.warn (LogCodes.NETWORK_ERROR + "Could not send heartbeat to port " + agentPort, e);
			}
			return true;
		}
	}

	/**
	 * The last heartbeat of one thread.
	 */
	private static final class ThreadRecord
	{
		final String name;
		final int timeoutSeconds;
		final long lastHeartbeat;

		ThreadRecord (String name, int timeoutSeconds, long lastHeartbeat)
		{
			this.name = name;
			this.timeoutSeconds = timeoutSeconds;
			this.lastHeartbeat = lastHeartbeat;
		}
	}
}
