/*
 * Exception type that passes its message unchanged to EmbeddingException's constructor.
 */
package com.telmerex.util;

import com.telmerex.EmbeddingException;

/**
 * Parse Boolean Exception
 */
public class ParseBooleanException extends EmbeddingException {

    public ParseBooleanException(String message) {
        super(message);
    }
}
