package com.telmerex.licensing;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception class which is thrown during the license verification step.
 * This object can embedded an available underlying exception.
 * <br/><br/>
 *
 */
public class LicenseException extends RuntimeException {

    /**
     * Kept apart from the standard cause, so getCause stays null; getDetail returns it instead.
     */
    private Throwable embedded = null;

    /**
     * Initializes a LicenseException instance using the supplied error message.
     *
     * @param message
     */
    public LicenseException(String message)
    {
        super(message);
    }

    /**
     * Initializes a LicenseException instance with the supplied error message
     * and underlying throwable element.
     *
     * @param message
     * @param throwable
     */
    public LicenseException(String message, Throwable throwable)
    {
        super(message);
        embedded = throwable;
    }

    /**
     * Initializes a LicenseException instance with the
     * throwable element that caused the license exception to be
     * thrown.
     *
     * @param throwable
     */
    public LicenseException(Throwable throwable)
    {
        // A single space instead of a null message, so getMessage yields " " plus a space and the
        // cause's message.
        super(" ");
        embedded = throwable;
    }

    /**
     * Composes the error message from the message provided in constructor, and the
     * underlying throwable element if one was supplied.
     * @return the error message composed of the message and the underlying
     * throwable if available.
     */
    public String getMessage()
    {
        if (embedded != null)
        {
            // Separated by a space. A cause without a message appends the text "null".
            return super.getMessage() + " "+ embedded.getMessage();
        }
        else
        {
            return super.getMessage();
        }
    }

    /**
     * Retrieves the embedded throwable that caused the exception.
     * @return the embedded throwable, or null if no throwable was supplied
     */
    public Throwable getDetail()
    {
        return this.embedded;
    }

    /**
     * Prints the exception stack trace to the supplied print stream.
     *
     * @param ps The print stream into which the trace should be printed
     */
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        // The embedded trace is printed separately because it is not linked as the cause.
        if (embedded != null)
        {
            ps.println("Embedded exception:");
            embedded.printStackTrace(ps);
        }
    }

    /**
     * Prints the exception stack trace to the supplied print writer.
     * @param pw The print writer into which the trace should be printed
     */
    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        // Same as the PrintStream variant.
        if (embedded != null)
        {
            pw.println("Embedded exception:");
            embedded.printStackTrace(pw);
        }
    }

}
