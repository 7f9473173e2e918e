package com.telmerex.util.xml;

/**
 * Iterates over the children of an {@link XMLParseResult} with one name.
 */
public interface XMLParseResultIterator {

    /**
     * @return the next child, or null at the end
     */
    XMLParseResult next();

    boolean hasNext();
}
