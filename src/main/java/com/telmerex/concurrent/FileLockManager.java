/*
 * One File lock table, built once at class load and reached via getInstance; lock waits until the
 * File is free and returns the cookie that unlock needs.
 */
package com.telmerex.concurrent;

import java.io.File;

public final class FileLockManager extends LockManager<File> {

    private static FileLockManager instance;

    static {
        instance = new FileLockManager();
    }

    public static FileLockManager getInstance() {
        return instance;
    }

    private FileLockManager() {
        super();
    }

}
