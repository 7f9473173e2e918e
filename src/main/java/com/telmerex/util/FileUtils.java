package com.telmerex.util;

import java.io.File;

/**
 * File related constants.
 */
public final class FileUtils {

    /** The platform's file separator. */
    public static final String FILE_SEPARATOR = File.separator;

    private FileUtils() {
    }
}
