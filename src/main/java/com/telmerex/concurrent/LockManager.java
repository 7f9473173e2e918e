package com.telmerex.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*package*/ abstract class LockManager<T> {

    private final Logger log = LoggerFactory.getLogger(LockManager.class);

    /**
     * Maps each locked object to its holder's cookie and is guarded by lock. Keys compare by
     * equals/hashCode, so equal Files share one lock.
     */
    private final Map<T, Long> objectLocks;
    private final Lock lock;
    private final Condition lockReleased;
    private final Random random;

    protected LockManager() {
        objectLocks = new HashMap<>();
        lock = new ReentrantLock();
        lockReleased = lock.newCondition();
        random = new Random(Thread.currentThread().getId());
    }

    /**
     * Blocks until no holder has the object, then records a new random cookie and returns it. The
     * same cookie must be passed to unlock. Locking an object that is already held, even by the
     * same thread, waits until it is unlocked. A thread interrupted while waiting keeps its
     * interrupt flag and gets IllegalStateException without the lock.
     */
    public final long lock(T object) {
        if(object != null) {
            long lockCookie = random.nextLong();
            lock.lock();
            try {
                // The loop re-checks after every wake-up because signalAll wakes waiters for all
                // objects, not only this one.
                while (objectLocks.containsKey(object)) {
                    log.debug("{} already locked, awaiting signal.", object);
                    lockReleased.await();
                }
                objectLocks.put(object, lockCookie);
            } catch (InterruptedException e) {
                log.info("Interrupted while awaiting signal.", e);
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while awaiting lock for: " + object, e);
            } finally {
                lock.unlock();
            }
            return lockCookie;
        } else {
            throw new IllegalArgumentException("Passed in a null."); 
        }
    }
    
    /**
     * Releases only when the cookie matches the recorded one. Otherwise, including when the object
     * is not locked, it throws SecurityException and leaves the table unchanged.
     */
    public final void unlock(T object, long lockCookie) throws SecurityException {
        if (object != null) {
            lock.lock();
            try {
                if (objectLocks.containsKey(object) && objectLocks.get(object) == lockCookie) {
                    objectLocks.remove(object);
                    // waiters may be waiting for different objects, so wake them all to re-check
                    lockReleased.signalAll();
                } else {
                    throw new SecurityException("Invalid lock for: " + object);
                }
            } finally {
                lock.unlock();
            }
        } else {
            throw new IllegalArgumentException("Passed in a null."); 
        }
    }
}
