/*
 * Static helpers that join two arrays into a new one, test whether an array has elements, and
 * check a one-based index against a length.
 */
package com.telmerex.util;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {
    private static final int ARRAY_START_INDEX = 0;

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] a, T[] b) {
        final int aLength = a.length;
        final int bLength = b.length;

        // The result takes a's runtime component type, so copying in an element of b that does not
        // fit that type throws ArrayStoreException.
        T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), aLength + bLength);

        System.arraycopy(a, ARRAY_START_INDEX, result, ARRAY_START_INDEX, aLength);
        System.arraycopy(b, ARRAY_START_INDEX, result, aLength, bLength);

        return result;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        final int aLength = a.length;
        final int bLength = b.length;

        // copyOf pads a to the combined length; lengths 2 and 3 give 5 slots, with slots 2 to 4
        // then filled from b.
        byte[] result = Arrays.copyOf(a, aLength + bLength);
        System.arraycopy(b, ARRAY_START_INDEX, result, aLength, bLength);

        return result;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return (array != null && array.length > 0);
    }

    /**
     * Returns true if elementIndex is greater than 0 and not greater than length.
     */
    public static boolean checkElementIndexIsInRange(int elementIndex, int length) {
        // Zero fails, so valid indices run from 1 to length inclusive; length 3 accepts 1, 2 and
        // 3.
        return elementIndex > ARRAY_START_INDEX && elementIndex <= length;
    }
}
