/*
 * Signals a failed storage operation such as querying; every constructor needs a message or a
 * wrapped cause, which EmbeddingException passes on to Exception.
 */
package com.telmerex.broker;

import com.telmerex.EmbeddingException;

/**
 * Exception for storage operations (regarding querying, viewing...)
 * 
 *  
 */
public class StorageException  extends EmbeddingException
{
    public StorageException(String message)
    {
        super(message);
    }

    public StorageException(Throwable embedded)
    {
        super(embedded);
    }

    public StorageException(String message, Throwable embedded)
    {
        super(message, embedded);
    }
}
