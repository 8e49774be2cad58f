/*
 * Static file helpers: copy streams one file's bytes into another in fixed-size chunks, and
 * try-with-resources closes both streams whether or not the copy succeeds.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the PDF viewer, e.g. saving a shown PDF to the user's downloads.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies a file's bytes into another file, replacing what it held.
     *
     * @param source      The file to read
     * @param destination The file to write; its folder must exist
     * @throws IOException When either file cannot be read or written
     */
    public static void copy(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            // read returns how many bytes it filled, up to 8192, and only that many are written,
            // so the last partial chunk is not padded. An empty source writes nothing, which
            // leaves the destination empty.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
