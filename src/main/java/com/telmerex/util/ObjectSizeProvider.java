package com.telmerex.util;

/**
 * An object that can estimate its own size on the heap.
 */
public interface ObjectSizeProvider {

    /**
     * @return the estimated heap size of this object in bytes
     */
    int getObjectSize();
}
