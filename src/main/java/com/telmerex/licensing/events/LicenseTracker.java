package com.telmerex.licensing.events;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract LicenseTracker is responsible for tracking changes in the license.
 */
public abstract class LicenseTracker implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(LicenseTracker.class);
    /**
     * This boolean is used to exit the thread.
     */
    private volatile boolean running = false;
    /**
     * The default time to sleep is 1 day.
     */
    protected long interval = 86400000L;

    /**
     * Milliseconds to wait for the thread to die when stopping.
     */
    private static final int THREAD_DIE_WAIT = 1000;

    /**
     * A list of listeners that are listening on events of this list.
     */
    private final List<LicenseEventHandler> listeners = new ArrayList<LicenseEventHandler>();

    /**
     * Running thread that has the license tracker running.
     */
    protected Thread runningThread;

    /**
     * <p>Constructor for using a interval to use.
     *
     * @param interval the interval in milliseconds.
     */
    public LicenseTracker(long interval)
    {
        // Must not be negative: Thread.sleep rejects a negative value, and run would end with an
        // exception.
        this.interval = interval;
    }

    /**
     * <p>This is an abstract baseClass for the {@link LicenseTimeTracker},
     * and {@link LicenseFileTracker} classes.  </p>
     * <p>The default interval is used when invoking this constructor.
     * The thread needs to be instantiated by the invoking classes after this constructor
     * returns.</p>
     */
    public LicenseTracker()
    {
    }

    /**
     * All methods that are responsible for tracking the actual license should implement in this method the checking logic.
     *
     * @param listeners the listener to be notified.
     */
    public abstract void track(List<LicenseEventHandler> listeners);

    /**
     * Registers a listener for updates of the license information.
     *
     * @param listener A class implementing the LicenseEventHandler interface.
     */
    public void addListener(LicenseEventHandler listener)
    {
        // Locks on the same list that track and removeListener lock on.
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener from monitoring the license.  If all listeners have
     * been removed then the thread is stopped.
     *
     * @param listener A class implementing the LicenseEventHandler interface.
     */
    public void removeListener(LicenseEventHandler listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
            if (listeners.isEmpty())
            {
                // Needs runningThread to be set, as createInstance does.
                this.stop();
            }
        }
    }

    /**
     * Cleanly stop the background thread that is running.
     */
    public void stop()
    {
        LOG.debug("Stopping License Tracker");
        // volatile, so the loop in run sees the change on its next check.
        running = false;

        try
        {
            // Interrupt wakes the sleep. The join waits at most 1000 ms, so stop can return while
            // a track call is still running.
            runningThread.interrupt();
            runningThread.join(THREAD_DIE_WAIT);
            LOG.debug("License Tracker has stopped");
        }
        catch (InterruptedException e)
        {
            LOG.error("Unable to wait for LicenseTracker to stop", e.getMessage());
        }
    }

    /**
     * Runs the tracking loop until the tracker is stopped.
     */
    public void run()
    {
        // isRunning stays false until the new thread reaches this line.
        running = true;
        while (running)
        {
            try
            {
                // An interrupted sleep is logged and the loop continues; only running set to false
                // ends it.
                Thread.sleep(interval);
            }
            catch (InterruptedException ex)
            {
                LOG.info("Something interrupted the Tracker thread");
            }
            // Skip tracking if the tracker was stopped while sleeping.
            if (running)
            {
                // The first check comes one full interval after start, never immediately.
                track(listeners);
            }
        }
    }

    /**
     * Determines whether the thread is running
     */
    public boolean isRunning()
    {
        return running;
    }
}
