package com.telmerex.example;

import com.telmerex.jni.ServiceHandlerTest;

/** Test service: records the instance it was started in. */
public class RecordingService {

    public static void main(String[] args) {
        ServiceHandlerTest.started(new RecordingService(), args);
    }
}
