/*
 * Checks how ServiceReflectionCache turns text signatures into reflective members:
 * "Class::method(types)" for methods and "Class(types)" for constructors. The class name may use
 * dots or slashes, a space may follow the comma, and a simple name such as String works as a
 * parameter type. Each signature in the first failure list raises ClassNotFoundException. A
 * constructor signature passed to getMethod, or an unknown method name, raises
 * NoSuchMethodException.
 */
package com.telmerex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The signatures the handler resolves through the reflection cache.
 */
public class ServiceReflectionCacheTest {

    /**
     * Classes are resolved through the loader that loaded this test class.
     */
    private final ServiceReflectionCache cache = new ServiceReflectionCache(getClass().getClassLoader());

    @Test
    public void signaturesResolveToMethodsAndConstructors() throws Exception {
        assertEquals("bc", cache.getMethod("java.lang.String::substring(int, int)").invoke("abc", 1, 3));
        assertEquals(3, cache.getMethod("java/lang/String::length()").invoke("abc"));
        // The same Method object comes back for a repeated signature, so repeat lookups are
        // answered from the cache.
        assertSame(cache.getMethod("java.lang.String::split(String,int)"), cache.getMethod("java.lang.String::split(String,int)"));
        assertEquals("x", cache.getConstructor("java.lang.String(String)").newInstance("x"));
        // Static methods are invoked with a null target.
        assertEquals(Boolean.TRUE,
                cache.getMethod("java.lang.Boolean::parseBoolean(java.lang.String)").invoke(null, "true"));
    }

    @Test
    public void malformedSignaturesAndUnknownMembersFail() throws Exception {
        String[] notFound = { "java.lang.String::length", "java.lang.String::charAt)(", "java.lang(x)::length()",
                "java.lang.Math::abs(long)", "no.Such::run()" };
        for (String signature : notFound) {
            try {
                cache.getMethod(signature);
                fail(signature);
            } catch (ClassNotFoundException expected) {
            }
        }
        // These two parse as valid signatures but resolve to no method, hence the different
        // exception.
        String[] noMethod = { "java.lang.String(String)", "java.lang.String::nothing()" };
        for (String signature : noMethod) {
            try {
                cache.getMethod(signature);
                fail(signature);
            } catch (NoSuchMethodException expected) {
            }
        }
    }
}
