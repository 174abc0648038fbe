/*
 * Streams each zip entry into a file under destDir. Folder entries become folders, and file
 * entries are copied through one 8 KB buffer after their parent folders are made.
 */
package com.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** Unpacks the zip file at zipPath into the folder destDir. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed because a file entry can come before, or without, an entry for its
                // folder.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies a single entry; getNextEntry then moves to the next one.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the FileInputStream under it, including when an
            // entry throws.
            in.close();
        }
    }
}
