package com.telmerex.tcdl;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The TCDLTransformerException is a generic exception thrown when the
 * transformer encounters a problem.
 * 
 *
 * A wrapper exception can be added to deal with any sub exceptions.
 */
public class TCDLTransformerException extends Exception {
    /**
     * The wrapped throwable is not passed to the superclass as a cause, so getMessage and
     * printStackTrace below append it by hand.
     */
    private Throwable embedded = null;

    /**
     * Constructs a TCDLTransformerException with a message.
     * @param sMessage the exception message,
     */
    public TCDLTransformerException(String sMessage) {
        super(sMessage);
    }

   /**
    * Constructs a TCDLTransformerException with a message and
    * a subexception.
    * @param sMessage the exception message,
    * @param throwable another throwable/exception.
    */
    public TCDLTransformerException(String sMessage, Throwable throwable) {
        super(sMessage);
        embedded = throwable;
    }

   /**
    * Retrieves the message from both this exception and the embedded one.
    * @return exception message.
    */
    @Override
    public String getMessage() {
        if (embedded != null) {
            // The two messages are joined with one space. An embedded throwable without a message
            // adds the text "null", for example "Parse failed null".
            return (super.getMessage() + " " + embedded.getMessage());
        }
        else {
            return (super.getMessage());
        }
    }

   /**
    * Returns the throwable embedded by this one.
    * @return the embedded throwable, or null if there is none.
    */
    public Throwable getDetail(){
        return (embedded);
    }

    /**
     * Prints the stack trace first for this exception, then for the
     * embedded exception as an underlying cause.
     * @param s output stream to write to.
     */
    @Override
    public void printStackTrace(PrintStream s){
        // This exception's own trace comes first. The embedded trace follows under a marker line,
        // so the outermost failure is always on top.
        super.printStackTrace(s);
        if (embedded != null) {
            s.println("Embedded exception:");
            embedded.printStackTrace(s);

        }
    }

    /**
     * Prints the stack trace first for this exception, then for the
     * embedded exception as an underlying cause.
     * @param s output stream to write to.
     */
    @Override
    public void printStackTrace(PrintWriter s){
        super.printStackTrace(s);
        if (embedded != null) {
            s.println("Embedded exception:");
            embedded.printStackTrace(s);
        }
    }
}
