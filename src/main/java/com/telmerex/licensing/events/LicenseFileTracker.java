package com.telmerex.licensing.events;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>The LicenseFileTracker is responsible for checking the file system and
 * tells the LicenseEventHandler about the FileEvents.
 */
public class LicenseFileTracker extends LicenseTracker {
    private File licenseFile = null;

    /**
     * 0 stands for "no file". File.lastModified also returns 0 when the time cannot be read, which
     * then counts as absent.
     */
    private long modificationDate = 0;

    /**
     * Constructor for the file tracker, with default of the interval of 1 day.
     *
     * @param licenseFile the full license file.
     */
    public LicenseFileTracker(File licenseFile) {
        this.licenseFile = licenseFile;
        if (this.licenseFile == null) {
            throw new IllegalArgumentException("The file to monitor should be set");
        }
        // Taking the date now means a file present at construction raises no created event on the
        // first tick.
        if (!this.licenseFile.exists()) {
            this.modificationDate = 0;
        } else {
            this.modificationDate = this.licenseFile.lastModified();
        }
    }

    /**
     * Constructor for the file tracker with the given interval.
     *
     * @param licenseFile the full license file.
     * @param interval the interval in milliseconds.
     */
    public LicenseFileTracker(File licenseFile, long interval) {
        this(licenseFile);
        // Replaces the one-day default set by LicenseTracker.
        this.interval = interval;
    }

    /**
     * Create a new LicenseFileTracker instance and starts listening with a default update interval of 1 day
     *
     * @param licenseFile the fullpath of the licensefile.
     * @param listener    the listener that is to be registered, it should be an instance of the handler.
     * @return the created LicenseFileTracker instance.
     */
    public static LicenseFileTracker createInstance(File licenseFile, LicenseEventHandler listener) {

        // -1 selects the default interval of 86400000 ms, one day.
        return createInstance(licenseFile, listener, -1);
    }

    /**
     * Create a new LicenseFileTracker instance and starts listening
     *
     * @param licenseFile the fullpath of the licensefile.
     * @param listener    the listener that is to be registered, it should be an instance of the handler.
     * @param interval    the update tracking interval.
     * @return the created LicenseFileTracker instance.
     */
    public static LicenseFileTracker createInstance(File licenseFile, LicenseEventHandler listener, long interval) {
        LicenseFileTracker manager;
        // -1 is reserved for "use the default", so it cannot be passed as a real interval.
        if (interval != -1) {
            manager = new LicenseFileTracker(licenseFile, interval);
        } else {
            manager = new LicenseFileTracker(licenseFile);
        }

        manager.addListener(listener);

        manager.runningThread = new Thread(manager);
        // Daemon, so the tracker never keeps the JVM alive.
        manager.runningThread.setDaemon(true);
        // The listener is added before the thread starts, so the first tick already sees it.
        manager.runningThread.start();

        return manager;
    }

    @Override
    /**
     * The actual delegate save to use in the thread.
     *
     * @param listeners the list of registred listeners.
     */
    public void track(List<LicenseEventHandler> listeners) {
        int fileChange = 0;

        // Absent to present gives CREATED, present to absent gives REMOVED, and a different
        // timestamp gives CHANGED. At most one event is raised per tick. A file removed and
        // recreated within one interval shows as CHANGED, or as nothing if its timestamp matches.
        if (this.modificationDate == 0 && this.licenseFile.exists()) {
            this.modificationDate = this.licenseFile.lastModified();
            fileChange = LicenseFileEvent.FILE_CREATED;
        } else if (this.modificationDate != 0 && !this.licenseFile.exists()) {
            this.modificationDate = 0;
            fileChange = LicenseFileEvent.FILE_REMOVED;
        } else if (this.modificationDate != 0 && this.licenseFile.exists() && this.modificationDate
                != this.licenseFile.lastModified()) {
            this.modificationDate = this.licenseFile.lastModified();
            fileChange = LicenseFileEvent.FILE_CHANGED;
        }

        // No listener is called when nothing changed.
        if (fileChange != 0) {
            // Create the license event.
            LicenseFileEvent licenseFileEvent = new LicenseFileEvent(this.licenseFile, fileChange);

            // Synchronizes on the collection of listeners.
            synchronized (listeners) {
                // Loop over all the listeners.
                Collection<LicenseEventHandler> tempCollection = new ArrayList<LicenseEventHandler>(listeners);
                // Iterating a copy lets a listener remove itself during the callback without a
                // ConcurrentModificationException. The lock is reentrant, so this thread may take
                // it again.
                for (LicenseEventHandler listener : tempCollection) {
                    listener.updateLicenseFile(licenseFileEvent);
                }
            }
        }
    }
}
