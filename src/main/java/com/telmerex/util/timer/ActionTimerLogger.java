package com.telmerex.util.timer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ActionTimer} that writes results to the log. 
 *
 */
public class ActionTimerLogger extends ActionTimer {
	/**
	 * Format of output produced by the timer.  
	 */
	protected final static String FORMAT = "[ActionTimer] %s time: %s nanoseconds (%s milliseconds)";
	
	/**
	 * Map of TimerRecord by action name.
	 */
	protected Map<String, TimerRecord> actionRecords;
	
	/**
	 * Constructor of the class
	 * @param class_
	 */
	public ActionTimerLogger(Class<?> class_)
	{
		// One record per action name; starting the same name again overwrites its start time.
		actionRecords = new HashMap<String, TimerRecord>();
		log = LoggerFactory.getLogger(class_);
	}

	/**
	 * {@inheritDoc}
	 */
	public void startAction(String str) {
		createOrGetActionRecord(str).startAction();
	}
	
	/**
	 * Creates {@link TimerRecord} if record with such name doesn't exist or finds and returns exisitng one. 
	 * @param str
	 * @return
	 */
	private TimerRecord createOrGetActionRecord(String str){
		TimerRecord result;
		if(actionRecords.containsKey(str))
			result = actionRecords.get(str);
		else{
			result = new TimerRecord();
			actionRecords.put(str, result);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void stopAction(String str) {
		createOrGetActionRecord(str).stopAction();
	}

	/**
	 * {@inheritDoc}.
	 * <p/>
	 * Stops the action with <code>str</code> timer and writes results to the log as TRACE message.
	 */
	public void stopAndReportAction(String str) {
		stopAction(str);
		
		// Same record that stopAction just stamped.
		TimerRecord timerRecord = createOrGetActionRecord(str);
		// The message is formatted even when TRACE is off; the log then discards it.
		log.trace(String.format(FORMAT, str, timerRecord.timePassedNanoseconds(), timerRecord.timePassedMilliseconds()));
	}

}
