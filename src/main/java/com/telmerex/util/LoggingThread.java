package com.telmerex.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread with a small int id of its own, handed out in order of construction.
 */
public class LoggingThread extends Thread {

    private static final AtomicInteger nextThreadId = new AtomicInteger();

    private final int threadId;

    public LoggingThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
        threadId = nextThreadId.incrementAndGet();
    }

    /**
     * @return the id given to this thread at construction
     */
    public int getThreadId() {
        return threadId;
    }
}
