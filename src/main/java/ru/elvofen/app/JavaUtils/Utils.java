/*
 * Reads a whole file into a string with a single helper that sizes its buffer from the file's
 * length.
 */
package ru.elvofen.app.JavaUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utils {

    /**
     * The whole file as UTF-8 text.
     */
    public static String getStringFromFile(String path) throws IOException {
        File file = new File(path);
        // If fewer bytes than this arrive, readFully throws EOFException.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            input.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }
}
