package com.telmerex;

/**
 * Exception-capsulation. This should be used whenever an exception is thrown
 * out a method, but occurred internally as a different exception.
 * 
 */
public abstract class EmbeddingException extends Exception
{

    /**
     * Default constructor
     */
    public EmbeddingException()
    {
        super();
    }

    /**
     * Constructor with message string
     * 
     * @param message
     */
    public EmbeddingException(String message)
    {
        super(message);
    }

    /**
     * Constructor with embedded exception
     * 
     * @param cause - the exception to embed in this one
     */
    public EmbeddingException(Throwable cause)
    {
        // Throwable sets the message to cause.toString(), or null when cause is null.
        super(cause);
    }

    /**
     * Constructor with message and embedded exception
     * 
     * @param message
     * @param cause
     */
    public EmbeddingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
