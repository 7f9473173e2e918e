package com.telmerex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ErrorList method gives classes will little capability of throwing exceptions
 * a simple method of stored error messages.  Error messages and any exception
 * stack traces are appended to the error list.
 * 
 *
 */
public class ErrorList 
{
    private static Logger log = LoggerFactory.getLogger(ErrorList.class);
	/**
	 * Errors accumulate without a separator, so errors "a" then "b" read "ab". Only resetLastError
	 * clears them.
	 */
	private StringBuffer lastMessage 							=  new StringBuffer(128);
	private StringBuffer lastStackTrace 						=  new StringBuffer(128);

	/**
	 * Appends the message of the specified exception and the associated
	 * stack trace to the error list.
	 */
	public void setError(Exception exception) 
    {
		String message = exception.getMessage();
		setError(message, exception);	
	}
	
	/**
	 * Appends the specified message and the stack trace of the associated
	 * exception to the error list.
	 */
	public void setError(String message, Exception e) 
    {
		// With no message, a placeholder is stored and the exception class name is logged instead.
		if (message == null) 
        {
			lastMessage.append("No error message available for this Exception");
            log.error(e.getClass().getName(),e);
		}
		else 
        {
			lastMessage.append(message);
            log.error(message,e);
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		lastStackTrace.append(sw.toString());
	}

	/**
	 * Method to append an error message without an exception to the error list
	 */	
	public void setError(final String errorMessage) 
    {
		// The trace buffer gets a marker so that getLastStackTrace has something to return for
		// message-only errors.
		lastStackTrace.append("No Exception");
		lastMessage.append(errorMessage);
        log.error(errorMessage);
	}

	/**
	* Method to reset the error message and stack trace
	*/
	public void resetLastError() 
    {
		lastMessage.setLength(0);
		lastStackTrace.setLength(0);		
	}
	
	/**
	 * Method to check whether an error has been recorded
	 */
	public boolean getLastError() 
    {
		return (lastMessage.length() != 0);
	}	

	/**
	 * Method to get the last error message
	 */
	public String getLastErrorMessage() 
    {
		if (lastMessage.length() == 0) 
        {
			return ("");
		}
		return (lastMessage.toString());
	}	

	/**
	 * Method to get the last error stack trace
	 */
	public String getLastStackTrace() 
    {
		// The message buffer is checked, not the trace buffer. After setError(""), the trace holds
		// "No Exception" but "" is still returned, and getLastError is false.
		if (lastMessage.length() == 0) 
        {
			return ("");
		}
		return (lastStackTrace.toString());
	}
}
