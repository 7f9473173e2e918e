package com.telmerex.util;

/**
 * Estimates of heap sizes, in the style of {@link ObjectSizeProvider#getObjectSize()}.
 */
public final class ObjectSize {

    private ObjectSize() {
    }

    /**
     * @return object header plus array header plus two bytes a character, 0 for null
     */
    public static int sizeofString(String string) {
        if (string == null) {
            return 0;
        }
        return 40 + 2 * string.length();
    }
}
