/*
 * Signals a failure while building query criteria, holding a message, a wrapped cause, or both,
 * passed through EmbeddingException.
 */
package com.telmerex.broker.querying.criteria;

import com.telmerex.EmbeddingException;

/**
 * Exception indicating an error when creating criteria.<br/>
 * 
 */
public class CriteriaException extends EmbeddingException
{
    /**
     * Pinned so serialized instances stay readable after recompiling.
     */
    private static final long serialVersionUID = -1497295876685088496L;

    public CriteriaException(String msg)
    {
        super(msg);
    }
    
    public CriteriaException(Throwable embedded)
    {
        super(embedded);
    }
    
    public CriteriaException(String message, Throwable embedded)
    {
        super(message, embedded);
    }
}
