/*
 * Downloads and decodes an image on the shared executor, retrying failed fetches after a
 * half-second pause each time.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import logging.Logger;

import async.SharedExecutor;

import io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class UrlBitmapLoader implements BitmapLoader {
    private static final String TAG = "nncje";
    private final int retryCount;

    public UrlBitmapLoader(int retryCount) {
        this.retryCount = retryCount;
    }

    private Bitmap fetch(URL url) {
        // Stays null when the stream cannot be opened or read, or when the data is not a decodable
        // image; the stream is closed quietly in every case.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = url.openStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to get image from url", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    @Override
    @NonNull
    public Future<Bitmap> load(@NonNull final Context context,
                               @NonNull final String imageUri) {
        return SharedExecutor.getExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                URL url;

                Bitmap bitmap = null;
                // Going through URI percent-encodes non-ASCII characters; a malformed URI or URL
                // throws here, so the future fails instead of yielding null.
                url = new URL(new URI(imageUri).toASCIIString());
                int count = 0;
                // With retryCount 2 the fetch runs up to three times: count becomes 1, 2 and 3
                // after each failure, and the loop stops once it passes 2; a pause also follows
                // the last failure.
                do {
                    bitmap = fetch(url);
                    if (bitmap != null) {
                        break;
                    }

                    count++;

                    try {
                        // An interrupt only cuts the pause short; the loop carries on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // PASS
                    }
                } while (count <= retryCount);

                return bitmap;
            }
        });
    }
}
