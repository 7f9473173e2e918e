package com.telmerex.licensing.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * <p>The LicenseTimeTracker is responsible for checking if the license date has
 * expired. When the date has expired or may expire it tells the
 * LicenseEventHandler about the TimeEvents.
 */
public class LicenseTimeTracker extends LicenseTracker {
    private Date expireDate = null;

    /**
     * Constructor for the time limitation tracker.
     *
     * @param expireDate the license expire date.
     * @param interval the interval in milliseconds.
     */
    public LicenseTimeTracker(Date expireDate, long interval) {
        // The delegated constructor validates the date before the interval is set.
        this(expireDate);

        this.interval = interval;
    }

    /**
     * Constructor for the time limitation tracker with a default interval of 1 day.
     *
     * @param expireDate the license expire date.
     */
    public LicenseTimeTracker(Date expireDate) {
        this.expireDate = expireDate;
        if (this.expireDate == null) {
            throw new IllegalArgumentException(
                    "The expire date should be set");
        }
        // Checked only here: once the date passes, the running tracker keeps going and its events
        // report expired.
        if (this.expireDate.before(new Date())) {
            throw new IllegalArgumentException(
                    "The expire date should be in the future");
        }
    }

    /**
     * Create a new LicenseTimeTracker instance and starts listening with a default update interval of 1 day
     *
     * @param expireDate the license expire date.
     * @param listener   the listener that is to be registered, it should be an instance of the handler.
     * @return the created LicenseTimeTracker instance.
     */
    public static LicenseTracker createInstance(Date expireDate, LicenseEventHandler listener) {

        // -1 selects the default interval of one day.
        return createInstance(expireDate, listener, -1);
    }

    /**
     * Create a new LicenseTimeTracker instance and starts listening
     *
     * @param expireDate the license expire date.
     * @param listener   the listener that is to be registered, it should be an instance of the handler.
     * @param interval   the update tracking interval.
     * @return the created LicenseTimeTracker instance.
     */
    public static LicenseTracker createInstance(Date expireDate, LicenseEventHandler listener, long interval
    ) {
        LicenseTracker manager;

        if (interval != -1) {
            manager = new LicenseTimeTracker(expireDate, interval);
        } else {
            manager = new LicenseTimeTracker(expireDate);
        }

        manager.addListener(listener);

        manager.runningThread = new Thread(manager);
        // Daemon, so the tracker never keeps the JVM alive.
        manager.runningThread.setDaemon(true);
        manager.runningThread.start();

        return manager;
    }

    @Override
    /**
     * The actual delegate save to use in the thread.
     *
     * @param listeners the list of registered listeners.
     */
    public void track(List<LicenseEventHandler> listeners) {
        // One event per tick is shared by all listeners, so they all see the same "now". Unlike
        // the file tracker, this notifies on every tick.
        LicenseTimeEvent licenseTimeEvent = new LicenseTimeEvent(expireDate);

        // Synchronizes on the collection of listeners.
        synchronized (listeners) {
            // Loop over all the listeners.
            Collection<LicenseEventHandler> tempCollection = new ArrayList<LicenseEventHandler>(listeners);
            // Iterating a copy lets a listener remove itself during the callback.
            for (LicenseEventHandler listener : tempCollection) {
                listener.updateLicenseTime(licenseTimeEvent);
            }
        }
    }
}
