package com.telmerex.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Locking files across threads.
 */
public class FileLockManagerTest {

    @Test
    public void secondLockWaitsForTheUnlock() throws Exception {
        final FileLockManager locks = FileLockManager.getInstance();
        final File file = new File("locked.txt");
        long cookie = locks.lock(file);
        final CountDownLatch locked = new CountDownLatch(1);
        Thread other = new Thread() {
            public void run() {
                long otherCookie = locks.lock(new File("locked.txt"));
                locked.countDown();
                locks.unlock(file, otherCookie);
            }
        };
        other.start();
        assertFalse(locked.await(200, TimeUnit.MILLISECONDS));
        locks.unlock(file, cookie);
        assertTrue(locked.await(5, TimeUnit.SECONDS));
        other.join();
    }

    @Test
    public void wrongCookieUnlockedFileNullAndInterruptedWaitersAreRefused() throws Exception {
        FileLockManager locks = FileLockManager.getInstance();
        File file = new File("cookie.txt");
        long cookie = locks.lock(file);
        try {
            locks.unlock(file, cookie + 1);
            fail();
        } catch (SecurityException expected) {
        }
        locks.unlock(file, cookie);
        try {
            locks.unlock(file, cookie);
            fail();
        } catch (SecurityException expected) {
        }
        try {
            locks.lock(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // A waiter that is interrupted does not get the lock and keeps its interrupt flag.
        final File held = new File("held.txt");
        long heldCookie = locks.lock(held);
        final boolean[] refused = new boolean[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    locks.lock(held);
                } catch (IllegalStateException expected) {
                    refused[0] = isInterrupted();
                }
            }
        };
        waiter.start();
        waiter.interrupt();
        waiter.join();
        assertTrue(refused[0]);
        locks.unlock(held, heldCookie);
    }
}
