package com.adventnet.me.opmanager.server;

/**
 * Stand-in for the host server's StorageScheduler: runs the scheduled work at once, in the caller's
 * thread, so that it has ended when scheduleNow returns.
 */
public class StorageScheduler {

    private static StorageScheduler instance = new StorageScheduler();

    public static StorageScheduler getInstance() {
        return instance;
    }

    public void scheduleNow(Runnable work) {
        work.run();
    }
}
