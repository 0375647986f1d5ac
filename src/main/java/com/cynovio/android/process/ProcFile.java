/*
 * Reads a proc filesystem file fully into a string in its constructor, so getContent returns that
 * snapshot without further reads.
 */
package com.cynovio.android.process;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file of the proc filesystem, read whole when it is opened.
 */
class ProcFile {

    private final String mContent;

    ProcFile(@NonNull String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read fails; the IOException then
        // reaches the caller and no ProcFile is made.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // An empty file gives null content, not an empty string.
        mContent = out.size() > 0 ? out.toString("UTF-8") : null;
    }

    String getContent() {
        return mContent;
    }

}
