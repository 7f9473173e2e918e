package com.telmerex.monitor.heartbeat;

/**
 * This is a data container for the Heartbeat data per Thread.
 */
public class ThreadData
{

	/**
	 * The heartbeat report time of the thread in milliseconds.
	 */
	private final long reportTime;

	/**
	 * Id of the thread.
	 */
	private final int threadId;

	/**
	 * Name of the thread.
	 */
	private final String threadName;

	/**
	 * The age of the thread.
	 */
	private final int age;

	/**
	 * The time interval between heartbeats.
	 */
	private final int interval;

	/**
	 * Initializes a new instance of {@link ThreadData}.
	 * 
	 * @param reportTime heartbeat report time of the thread in milliseconds
	 * @param threadId the thread id
	 * @param threadName the thread name
	 * @param age the age of the thread (in seconds)
	 * @param interval time interval between heartbeats (in seconds)
	 */
	public ThreadData (long reportTime, int threadId, String threadName, int age, int interval)
	{
		this.reportTime = reportTime;
		this.threadId = threadId;
		this.threadName = threadName;
		this.age = age;
		this.interval = interval;
	}

	/**
	 * True if the thread is responding.
	 *
	 * @return true if and only if the thread is responding
	 */
	public boolean isResponding ()
	{
		// An age equal to the interval still counts as responding: age 60 with interval 60 is
		// responding, age 61 is not.
		return age <= interval;
	}

	/**
	 * Get the time when the thread was updated by the heartbeat
	 * generator, i.e. the report time minus the thread's age.
	 *
	 * @return heartbeat report time of the thread in milliseconds
	 */
	public long getThreadReportTime ()
	{
		// Age is in seconds and is widened to long before multiplying; a report time of 100000 ms
		// with age 30 gives 70000.
		return reportTime - (1000L * age);
	}

	/**
	 * Get the report time of the heartbeat message containing this data.
	 *
	 * @return heartbeat report time in milliseconds
	 */
	public long getReportTime ()
	{
		return reportTime;
	}

	/**
	 * Gets the thread id.
	 * <p>
	 * NB The thread ID has no relationship to any other reported thread ID.
	 * <p>Do not compare the threadId across monitored systems.
	 *
	 * @return the threadId as reported by the HeartbeatGenerator.
	 */
	public int getThreadId ()
	{
		return threadId;
	}

	/**
	 * Gets the thread name.
	 *
	 * @return thread name as reported by the HeartbeatGenerator.
	 */
	public String getThreadName ()
	{
		return threadName;
	}

	/**
	 * Gets the age of the thread in seconds.
	 *
	 * @return age of the thread in seconds.
	 */
	public int getAge ()
	{
		return age;
	}

	/**
	 * Gets the time interval between heartbeats in seconds.
	 *
	 * @return time interval between heartbeats in seconds.
	 */
	public int getInterval ()
	{
		return interval;
	}

}
