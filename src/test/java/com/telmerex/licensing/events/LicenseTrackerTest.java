/*
 * Checks the two licence trackers and the events they pass to LicenseEventHandler implementations.
 * Recorder puts every event on a blocking queue. Trackers made by createInstance run on their own
 * thread and are awaited with a timeout, while a LicenseFileTracker built directly is driven by
 * calling track and its events are read back in order. The expiry text of LicenseTimeEvent is
 * checked for a past date and for a date two hours ahead, and a time tracker refuses a past date.
 */
package com.telmerex.licensing.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Watching the licence file and the licence's expiry.
 */
public class LicenseTrackerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Collects the events it is given. */
    static class Recorder implements LicenseEventHandler {
        /**
         * A blocking queue lets the test thread wait for events posted from tracker threads.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        @Override
        public void updateLicenseTime(LicenseTimeEvent licenseTimeEvent) {
            events.add(licenseTimeEvent);
        }

        @Override
        public void updateLicenseFile(LicenseFileEvent fileEvent) {
            events.add(fileEvent);
        }
    }

    @Test
    public void trackersCallTheirHandlers() throws Exception {
        File file = new File(temp.getRoot(), "cd_licenses.xml");
        Recorder recorder = new Recorder();
        // The tracker exists before the file does, so writing the file is reported as a creation.
        LicenseFileTracker fileTracker = LicenseFileTracker.createInstance(file, recorder, 20);
        Files.write(file.toPath(), "<licenses/>".getBytes());
        // Waits up to five seconds for the tracker thread to notice the new file.
        LicenseFileEvent created = (LicenseFileEvent) recorder.events.poll(5, TimeUnit.SECONDS);
        assertTrue(created.isCreated());
        assertEquals(file, created.getNewLicenseFile());
        // Removing the only listener stops the tracker, as isRunning then shows.
        fileTracker.removeListener(recorder);
        assertFalse(fileTracker.isRunning());

        // 40 days and one hour from now, which the expiry text reports as 0 years, 1 month and
        // some days.
        Date expiry = new Date(System.currentTimeMillis() + 40L * 24 * 3600 * 1000 + 3600 * 1000);
        LicenseTracker timeTracker = LicenseTimeTracker.createInstance(expiry, recorder, 20);
        LicenseTimeEvent event = (LicenseTimeEvent) recorder.events.poll(5, TimeUnit.SECONDS);
        // The listener is removed right after the first event, so no further time events reach the
        // queue.
        timeTracker.removeListener(recorder);
        assertFalse(event.isLicenseExpired());
        assertTrue(event.toString(), event.toString().startsWith("This license is valid for the next 0 years, 1 month and "));
    }

    @Test
    public void fileCreatedChangedAndRemoved() throws Exception {
        File file = new File(temp.getRoot(), "cd_licenses.xml");
        // Built directly, with no thread: each track call compares the file with its last observed
        // state and reports any difference to the handlers.
        LicenseFileTracker tracker = new LicenseFileTracker(file);
        Recorder recorder = new Recorder();
        // No file before and none now, so nothing is reported.
        tracker.track(Collections.<LicenseEventHandler>singletonList(recorder));
        assertTrue(recorder.events.isEmpty());

        Files.write(file.toPath(), "a".getBytes());
        tracker.track(Collections.<LicenseEventHandler>singletonList(recorder));
        // Moving the modification time back ten seconds still counts as a change. The next call
        // sees no difference and adds nothing.
        file.setLastModified(file.lastModified() - 10000);
        tracker.track(Collections.<LicenseEventHandler>singletonList(recorder));
        tracker.track(Collections.<LicenseEventHandler>singletonList(recorder));
        file.delete();
        tracker.track(Collections.<LicenseEventHandler>singletonList(recorder));

        assertTrue(((LicenseFileEvent) recorder.events.poll()).isCreated());
        assertTrue(((LicenseFileEvent) recorder.events.poll()).isChanged());
        assertTrue(((LicenseFileEvent) recorder.events.poll()).isRemoved());
        // Five track calls give exactly three events: created, changed and removed.
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void expiryTextAndPastDates() {
        LicenseTimeEvent expired = new LicenseTimeEvent(new Date(System.currentTimeMillis() - 1000));
        assertTrue(expired.isLicenseExpired());
        assertEquals("This license has expired.", expired.getLicenseExpireString());
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is fixed for this calculation and restored in finally. Two hours
        // ahead gives 0 years, 0 months and 0 days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            LicenseTimeEvent soon = new LicenseTimeEvent(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
            assertEquals("This license is valid for the next 0 years, 0 months and 0 days.", soon.getLicenseExpireString());
        } finally {
            TimeZone.setDefault(zone);
        }
        try {
            // Date(0) is in the past, so the constructor is expected to throw
            // IllegalArgumentException.
            new LicenseTimeTracker(new Date(0));
            fail("a tracker needs a future date");
        } catch (IllegalArgumentException expected) {
        }
    }
}
