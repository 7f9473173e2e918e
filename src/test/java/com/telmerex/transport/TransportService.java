package com.telmerex.transport;

import com.telmerex.jni.ServiceHandlerTest;

/** Test service under the transport service's name: records where it was started. */
public class TransportService {

    public static void main(String[] args) {
        ServiceHandlerTest.started(new TransportService(), args);
    }
}
