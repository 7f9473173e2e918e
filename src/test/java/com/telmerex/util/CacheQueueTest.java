package com.telmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The bounded least-recently-used cache.
 */
public class CacheQueueTest {

    /** The keys held, most recently used first. */
    private static String held(CacheQueue cache) {
        return cache.toString().split("\n")[1];
    }

    @Test
    public void leastRecentlyUsedItemIsEvictedFirst() {
        CacheQueue cache = new CacheQueue(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals("c -> b", held(cache));
        // An evicted item is only softly held, and comes back when asked for.
        assertEquals(1, cache.get("a"));
        assertEquals("a -> c", held(cache));
        assertEquals(3, cache.get("c"));
        cache.put("d", 4);
        assertEquals("d -> c", held(cache));

        cache.put("c", 5);
        assertEquals(5, cache.get("c"));
        cache.remove("c");
        assertEquals("d", held(cache));
        assertNull(cache.get("c"));
        cache.flush();
        assertNull(cache.get("d"));
        assertEquals("CacheQueue (0 of 2)", cache.toString().split("\n")[0]);
    }
}
