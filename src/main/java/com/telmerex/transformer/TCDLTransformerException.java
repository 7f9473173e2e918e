package com.telmerex.transformer;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The TCDLTransformerException is a generic exception thrown when the
 * transformer encounters a problem.
 * 
 *
 * A wrapper exception can be added to deal with any sub exceptions.
 */
public class TCDLTransformerException extends Exception
{
	/**
	 * The wrapped throwable is not passed to the superclass as a cause, so getMessage and
	 * printStackTrace below add it themselves.
	 */
	private Throwable	embedded = null;

	/**
	 * Constructs a TCDLTransformerException with a message.
	 * @param   sMessage The exception message,
	 */
	public TCDLTransformerException(String sMessage)
	{
		super(sMessage);
	}

   /**
	 * Constructs a TCDLTransformerException with a message and
	 * a sub throwable/exception.
	 * @param   sMessage The exception message,
	 * @param	throwable Another throwable - could be an exception
	 */
	public TCDLTransformerException(String sMessage, Throwable throwable)
	{
		super(sMessage);
		embedded = throwable;
	}

   /**
	 * Constructs a TCDLTransformerException with a blank message.
	 * @param	throwable Another throwable - could be an exception
	 */
	public TCDLTransformerException(Throwable throwable)
	{
		// The message is a single space rather than null, so getMessage never begins with "null".
		// An embedded message "disk full" comes out as two spaces followed by "disk full".
		super(" ");
		embedded = throwable;
	}

   /**
	 * Retrieves the message from both this exception and the embedded one.
	 * @return  exception message.
	 */
	public String getMessage()
	{
		if (embedded != null)
		{
			// A missing embedded message still appends the text "null" after the space.
			return (super.getMessage() + " " + embedded.getMessage());
		}
		else
		{
			return (super.getMessage());
		}
	}

   /**
	 * Returns the throwable embedded by this one.
	 * @return  the embedded throwable, or null if there is none.
	 */
	public Throwable getDetail()
	{
		return (embedded);
	}

   /**
	 * Prints the stack trace first for this exception, then for the
	 * embedded exception as an underlying cause.
	 * @param   s The output stream to write to.
	 */
	public void printStackTrace(PrintStream s)
	{
		super.printStackTrace(s);

		// This exception's own trace is printed first, then the embedded one under a marker line.
		if (embedded != null)
		{
			s.println("Embedded exception:");
			embedded.printStackTrace(s);
		}
	}

   /**
	 * Prints the stack trace first for this exception, then for the
	 * embedded exception as an underlying cause.
	 * @param   s The output stream to write to.
	 */
	public void printStackTrace(PrintWriter s)
	{
		super.printStackTrace(s);

		if (embedded != null)
		{
			s.println("Embedded exception:");
			embedded.printStackTrace(s);
		}
	}
}
