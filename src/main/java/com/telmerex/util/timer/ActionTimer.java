package com.telmerex.util.timer;

import org.slf4j.Logger;

/**
 * Base class for all the ActionTimers. 
 *
 */
public abstract class ActionTimer {
	
	/**
	 * Logger used by the timer. 
	 */
	protected Logger log;
	
	/**
	 * Starts timing of an action
	 * @param str 
	 * 		Action's name
	 */
	public abstract void startAction(String str);
	
	/**
	 * Stops timing of an action
	 * @param str 
	 * 		Action's name
	 */
	public abstract void stopAction(String str);
	
	/**
	 * Stops timing of an action and reports the result. 
	 * @param str 
	 * 		Action's name
	 */
	public abstract void stopAndReportAction(String str);
	
	/**
	 * Helper class that stores start and end of the time and calculates duration
	 */
	protected class TimerRecord{
		/**
		 * Both stamps stay 0 unless TRACE is enabled, so durations read 0 when tracing is off.
		 */
		private long startTime;
		private long endTime;
		
		public TimerRecord()
		{
			startTime = 0l;
			endTime = 0l;
		}
		
		/**
		 * Reads the outer timer's log, so log must be set before a record is used.
		 */
		public void startAction(){
			if(log.isTraceEnabled())
				startTime = System.nanoTime(); 
			else
				startTime = 0l;
		}
		
		public void stopAction(){
			if(log.isTraceEnabled())
				endTime = System.nanoTime();
			else
				endTime = 0l;
		}
		
		public long timePassedNanoseconds(){
			return endTime - startTime;
		}
		
		public float timePassedMilliseconds(){
			// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
			return (endTime - startTime) / 1000000f;
		}
	}
}
