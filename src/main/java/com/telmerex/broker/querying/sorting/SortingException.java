/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.telmerex.broker.querying.sorting;

public class SortingException extends Exception {
    private static final long serialVersionUID = -8908757323901020249L;

    public SortingException(String msg) {
        super(msg);
    }
}
