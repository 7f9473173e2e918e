package com.telmerex.util;

/**
 * The class <code>Timer</code> is a simple timer for benchmarking.
 */
public class Timer
{
	/**
	 * The start time.
	 */
	private long startTime;

	/**
	 * Constructs an instance of <code>Timer</code>.
	 */
	public Timer()
	{
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Start the timer.
	 */
	public void start()
	{
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Stop the timer.
	 *
	 * @param description
	 *            A description of the task that was being timed
	 */
	public void stop( final String description )
	{
		this.stop( description, 1 );
	}

	/**
	 * Stop the timer.
	 *
	 * @param description
	 *            A description of the task that was being timed
	 * @param iterations
	 *            The number of iterations
	 */
	public void stop( final String description, final int iterations )
	{
		// The division is integer division, so 1050 ms over 4 iterations prints 262. Zero
		// iterations throws ArithmeticException.
		final long endTime = System.currentTimeMillis();
		System.out.println( "Benchmark for " + description + ": " + ( endTime - this.startTime ) / iterations + " ms" );
	}
}
