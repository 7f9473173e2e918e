package com.telmerex.transport;

import com.telmerex.EmbeddingException;

/**
 * <code>TransportException</code> is thrown when errors occur during transport of a transport package.
 *
 *
 */
public class TransportException extends EmbeddingException
{
    /**
     * Constructs a <code>TransportException</code> with the specified message.
     *
     * @param message the error message
     */
    public TransportException(String message)
    {
        // All three constructors only hand their arguments to EmbeddingException and keep no extra
        // state of their own.
        super(message);
    }

    /**
     * Constructs a <code>TransportException</code> encapsulating the given cause.
     *
     * @param cause Cause
     */
    public TransportException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs a <code>TransportException</code> with the specified message
     * and that encapsulates the given cause.
     *
     * @param message the error message
     * @param cause   the cause
     */
    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
