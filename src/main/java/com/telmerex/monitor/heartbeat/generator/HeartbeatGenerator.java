package com.telmerex.monitor.heartbeat.generator;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.heartbeat.ThreadData;
import com.telmerex.util.LoggingThread;
import com.telmerex.util.TimeUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application code can link to this class in order to send
 * heartbeat data to the Heartbeat monitor.
 * <p>
 * A typical application with 'heartbeat-aware' threads
 * should:
 * <ul>
 * <li>Create a {@link MonitoredThreadGroup} by using the factory methods
 *  {@link #createMonitoredThreadGroup(Configuration, String, String)} or
 * {@link #createMonitoredThreadGroup(String, String, int, int, int, boolean)}.
 * <li>Launch each thread which needs to be monitored in the same ThreadGroup</li>
 * <li>In each thread, periodically call {@link #registerThreadHeartbeat(int)}</li>
 * <li>In each thread, immediately before the thread run method completes, call {@link #registerThreadTerminating()}.
 * <li>In each thread, or from the main Thread on a graceful shutdown,
 * {@link MonitoredThreadGroup#stopAutomaticServiceHeartbeat()} to stop automatic heartbeats</li>
 * </ul>
 *
 * This class groups the complexity of monitoring several threads
 * in a single thread group and constructing one statistic message containing all thread's statistics.
 *
 * Automatic heartbeats
 * <p>
 * When a MonitoredThreadGroup is created it can be configured to send a heartbeat
 * at intervals. This is an 'automatic heartbeat'.
 *
 * Autodiscovery
 * <p>
 * The heartbeat monitoring currently runs using predefined UDP ports.
 */
public final class HeartbeatGenerator
{
	/**
	 * The logger.
	 */
	private static Logger log = LoggerFactory.getLogger (HeartbeatGenerator.class);

	/**
	 * Default timeout for threads without explicit sleep time.
	 */
	public static final int DEFAULT_THREAD_TIMEOUT_SECONDS = 900;

	/**
	 * Default port for agent service.
	 */
	protected static final int AGENT_SERVICE_PORT = 20131;

	/**
	 * Default automatic heartbeat interval
	 */
	protected static final String AUTO_HEARTBEAT_INTERVAL_SECONDS = "60s";

	/**
	 * Default automatic heartbeat maximum number of threads monitored.
	 */
	protected static final int AUTO_HEARTBEAT_MAX_THREADS = 100;

	/**
	 * Configuration key: the type of service.
	 */
	protected static final String CONFIG_SERVICE_TYPE = "ServiceType";
	/**
	 * Configuration key: the service instance name.
	 */
	protected static final String CONFIG_SERVICE_INSTANCE = "ServiceInstance";
	/**
	 * Configuration key: the agent port.
	 */
	protected static final String CONFIG_AGENT_PORT = "AgentPort";
	/**
	 * Configuration key: heartbeat interval.
	 */
	protected static final String CONFIG_HEARTBEAT_INTERVAL = "Interval";
	/**
	 * Configuration key: heartbeat maximum threads.
	 */
	protected static final String CONFIG_HEARTBEAT_MAX_THREADS = "MaximumThreads";
	/**
	 * Configuration key: boolean which indicates whether to start heartbeat generation.
	 */
	protected static final String CONFIG_GENERATE_HEARTBEAT = "GenerateHeartbeat";

	/**
	 * Anonymous, default thread group
	 *
	 * Unconnected to any actual ThreadGroup in the
	 * java.lang.ThreadGroup tree.
	 */
	private static final MonitoredThreadGroup defaultThreadGroup = new MonitoredThreadGroup (
					"AnonymousMonitoredThreadGroup", null);

	/**
	 * Whether a security manager exception thrown while walking the parent tree
	 * of the current thread has already been reported.
	 */
	private static volatile boolean hasReportedSecurityAccessError = false;


	/**
	 * Not instantiable; this class has static methods only.
	 */
	private HeartbeatGenerator()
	{
	}

	/**
	 * Call when a heartbeat-aware thread is terminating gracefully.
	 *
	 * This can be called at any time from within the lifecycle of the thread,
	 * as the application wishes to gracefully indicate that a thread has ended.
	 */
	@SuppressWarnings ({"UnusedDeclaration"})
	public static void registerThreadTerminating ()
	{
		// The id comes from the calling thread, so this must be called from the thread that is
		// terminating.
		registerThreadTerminating (getCurrentThreadId ());
	}


	/**
	 * Call when a heartbeat-aware thread is terminating gracefully.
	 *
	 * This can be called at any time from within the lifecycle of the thread,
	 * as the application wishes to gracefully indicate that a thread has ended.
	 *
	 * @param threadId Identifier of the thread.
	 */
	public static void registerThreadTerminating ( int threadId )
	{
		// The group is found from the calling thread, not from threadId, so an id passed in from
		// another thread is recorded in the caller's group.
		MonitoredThreadGroup group = getMonitoredThreadGroupForCurrentThread ();
		group.registerThreadTerminating (threadId);
	}


	/**
	 * Register that the current thread is alive.
	 * <p>
	 * Threads are registered with a timeout. If another heartbeat is not received
	 * from the thread child thread within the timeout then the thread will be reported
	 * as not responding.
	 *
	 * @param threadHeartbeatTimeoutSeconds The timeout from now to when the thread will be
	 * considered unresponsive.
	 *
	 * @see #registerThreadTerminating() call when the thread is known to be terminating
	 */
	@SuppressWarnings ({"UnusedDeclaration"})
	public static void registerThreadHeartbeat (int threadHeartbeatTimeoutSeconds)
	{
		registerThreadHeartbeat (
						getCurrentThreadId (),
						Thread.currentThread ().getName (),
						threadHeartbeatTimeoutSeconds);
	}


	/**
	 * Register that a thread is alive.
	 * <p>
	 * Threads are registered with a timeout. If another heartbeat is not received
	 * from the thread child thread within the timeout then the thread will be reported
	 * as not responding.
	 *
	 * @param threadId Identifier of the thread
	 * @param threadName The name of the thread, not null, should be human readable,
	 *   should normally indicate the application user who started the thread
	 * @param threadHeartbeatTimeout The timeout from now to when the thread will be
	 * considered unresponsive.
	 *
	 * @see #registerThreadTerminating()  register that a thread is not going to be alive
	 */
	@SuppressWarnings ({"UnusedDeclaration"})
	public static void registerThreadHeartbeat (
					int threadId,
					String threadName,
					int threadHeartbeatTimeout)
	{
		// As with termination, the group comes from the calling thread regardless of the threadId
		// given.
		MonitoredThreadGroup group = getMonitoredThreadGroupForCurrentThread ();
		group.registerThreadHeartbeat (
						threadId,
						threadName,
						threadHeartbeatTimeout);
	}

	/**
	 * Get an int id for the current Thread running in a Java application.
	 * <p>
	 * Implementation Notes:
	 * If the thread is a LoggingThread the we return the loggingThreadId.
	 * Otherwise we return the identityHashCode of the thread.
	 *
	 * @return the threadId
	 */
	private static int getCurrentThreadId ()
	{
		int result;
		Thread current = Thread.currentThread ();
		if (current instanceof LoggingThread)
		{
			result = ((LoggingThread) current).getThreadId ();
		}
		else
		{
			// The identity hash code is fixed for the thread object, so repeated calls from one
			// thread give the same id.
			result = System.identityHashCode (current);
		}
		return result;
	}


	/**
	 * Get the MonitoredThreadGroup for the current thread.
	 * Walks up the ThreadGroup parent tree until a MonitoredThreadGroup is found.
	 * If none found then return a shared default instance.
	 *
	 * @return the first MonitoredThreadGroup up the parent ThreadGroup tree for the
	 * current thread or an anonymous default instance if no ThreadGroup has been created.
	 */
	private static MonitoredThreadGroup getMonitoredThreadGroupForCurrentThread ()
	{
		ThreadGroup group = Thread.currentThread ().getThreadGroup ();
		try
		{
			// Stops at the first monitored group or at the root; whether the root itself is
			// monitored is decided by the test below.
			while (group != null && group.getParent () != null
					&& !(group instanceof MonitoredThreadGroup))
			{
				group = group.getParent ();
			}
		}
		catch (SecurityException ex)
		{
			// The flag is static, so only the first failure is logged. The group reached so far is
			// still used if it is monitored, otherwise the default.
			if (!hasReportedSecurityAccessError)
			{
				hasReportedSecurityAccessError = true;
				log.warn ("Unable to access parent thread group due to security manager", ex);
			}
		}
		MonitoredThreadGroup result;
		if (group == null || !(group instanceof MonitoredThreadGroup))
		{
			// Threads outside any monitored group share this one anonymous group, whose data
			// getAnonymousThreadData returns.
			result = defaultThreadGroup;
		}
		else
		{
			// MonitoredThreadGroup found
			result = (MonitoredThreadGroup) group;
		}
		return result;
	}


	/**
	 * Gets data for threads registered to the current process anonymously.
	 *
	 * @return the data for threads which were not registered under an explicit process id.
	 */
	public static Collection<ThreadData> getAnonymousThreadData ()
	{
		return defaultThreadGroup.getThreadData ();
	}

	/**
	 * Factory which automatically creates a MonitoredThreadGroup using a configuration.
	 *
	 * @param config configuration containing the parameters for the service. The configuration schema:
	 * <config>
	 *        <property name="ServiceType" value="Connector" />
	 *        <property name="ServiceInstance" value="db1" />
	 *        <property name="Interval" value="20s" />
	 *        <property name="MaximumThreads" value="5" />
	 *        <property name="AgentPort" value="20131" />
	 *		  <property name="GenerateHeartbeat" value="true">
	 * </config>
	 * @param defaultServiceType the default service type
	 * @param defaultServiceInstance the default service instance
	 * 			  Made optional - might be null.
	 *
	 * @return A MonitoredThreadGroup ready to use, or null if it could not be created.
	 * @throws ConfigurationException if the config has errors
	 */
	public static MonitoredThreadGroup createMonitoredThreadGroup (
														Configuration config,
														String defaultServiceType,
														String defaultServiceInstance
														) throws ConfigurationException
	{
		if (config == null)
		{
			// We can still read attributes from an empty Configuration - we get the defaults
			config = new Configuration ("Dummy");
		}

		String intervalString = config.getAttribute(CONFIG_HEARTBEAT_INTERVAL, AUTO_HEARTBEAT_INTERVAL_SECONDS);
		// The interval text is converted to milliseconds and then to whole seconds: "60s" gives
		// 60000 and then 60; sub-second remainders are dropped.
		int interval = (int) (TimeUtils.convertTimeToMs(intervalString) / 1000);
		String serviceType = config.getAttribute (CONFIG_SERVICE_TYPE, defaultServiceType);
		String serviceInstance = config.getAttribute (CONFIG_SERVICE_INSTANCE, defaultServiceInstance);
		int servicePort = config.getAttributeAsInt (CONFIG_AGENT_PORT, AGENT_SERVICE_PORT);
		int maxThreads = config.getAttributeAsInt (CONFIG_HEARTBEAT_MAX_THREADS, AUTO_HEARTBEAT_MAX_THREADS);

		// true is passed as the default for GenerateHeartbeat.
		return createMonitoredThreadGroup (serviceType,
				serviceInstance,
				servicePort,
				interval,
				maxThreads,
				config.getBooleanValue (CONFIG_GENERATE_HEARTBEAT, true)
				);
	}


	/**
	 * Factory for a MonitoredThreadGroup.
	 *
	 * @param serviceType the type of service as a string; characters must be in "-_0-9a-zA-Z ".
	 * @param serviceInstance a String identifying the serviceInstance.
	 *  Characters outside "-_0-9a-zA-Z " are replaced with underscores.
	 * @param agentPort the port which the agent is listening on
	 * @param heartbeatIntervalSeconds the heartbeat automatic send interval (seconds).
	 * @param maxMonitoredThreads the maximum number of threads which will ever be monitored.
	 * @param startHeartbeatMonitoring a boolean which will start heartbeat monitoring if set
	 *  to true
	 * @return A MonitoredThreadGroup ready to use or null if security restrictions
	 *  prevented its creation.
	 * @throws ConfigurationException if the config has errors
	 */
	public static MonitoredThreadGroup createMonitoredThreadGroup (
												String serviceType,
												String serviceInstance,
												int agentPort,
												int heartbeatIntervalSeconds,
												int maxMonitoredThreads,
												boolean startHeartbeatMonitoring) throws ConfigurationException
	{
		// Stays null if the security manager blocks creation, so callers must handle a null
		// return.
		MonitoredThreadGroup group = null;

		// Filter illegal chars from the serviceInstance param
		Pattern invalidNameCharacterRegex = Pattern.compile ("[^-_0-9a-zA-Z ]");
		// Instance names are repaired, e.g. "db.1/a" becomes "db_1_a", whereas type names with
		// such characters are rejected below.
		if (serviceInstance != null)
		{
			Matcher filterMatcher = invalidNameCharacterRegex.matcher (serviceInstance);
			serviceInstance = filterMatcher.replaceAll ("_");
		}

		// A null type passes this check.
		if (serviceType != null && invalidNameCharacterRegex.matcher (serviceType).find ())
		{
			throw new ConfigurationException ("Service type name must contain only ASCII letters, digits, spaces," +
					" underscores or dashes: " + serviceType);
		}

		if (serviceInstance != null && invalidNameCharacterRegex.matcher (serviceInstance).find ())
		{
			throw new ConfigurationException ("Service instance name must contain only ASCII letters, digits, spaces," +
					" underscores or dashes: " + serviceInstance);
		}

		try
		{
			group = new MonitoredThreadGroup (serviceType, serviceInstance, agentPort,
					heartbeatIntervalSeconds, maxMonitoredThreads, HeartbeatGenerator.log);
			if (startHeartbeatMonitoring)
			{
				// Automatic heartbeats start only when asked for; otherwise the caller starts them
				// on the returned group.
				group.startAutomaticServiceHeartbeat ();
			}
		}
		catch (SecurityException ex)
		{
			// The error is logged and not rethrown, and null is returned.
			log.error ("Unable to create MonitoredThreadGroup, forbidding by security manager", ex);
		}

		return group;
	}
}
