package com.telmerex.deployer;

import com.telmerex.EmbeddingException;

/**
 * <code>ProcessingException</code> is thrown when errors occur during processing.
 *
 *
 */
public class ProcessingException extends EmbeddingException
{
    /**
     * Creates a <code>ProcessingException</code> with the specified message.
     *
     * @param message the error message
     */
    public ProcessingException(String message)
    {
        // All three constructors only pass their arguments on to EmbeddingException and add no
        // state of their own.
        super(message);
    }

    /**
     * Creates a <code>ProcessingException</code> encapsulating the specified exception.
     *
     * @param cause the exception to encapsulate
     */
    public ProcessingException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates a <code>ProcessingException</code> with the specified message that encapsulates the specified exception.
     *
     * @param message the error message
     * @param cause   the exception to encapsulate
     */
    public ProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
