package com.telmerex.cache;

import com.telmerex.jni.ServiceHandlerTest;

/** Test service under the cache channel service's name: records where it was started. */
public class CacheChannelService {

    public static void main(String[] args) {
        ServiceHandlerTest.started(new CacheChannelService(), args);
    }
}
