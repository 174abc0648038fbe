/*
 * Checks whether a path names an existing file or folder.
 */
package com.app.util;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
