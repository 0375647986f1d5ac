/*
 * Picks a bitmap loader once from the URL's scheme and then loads through it, turning any
 * exception thrown while starting a load into a completed future holding null.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Future;

public class ImageLoader {
    @NonNull
    private final String url;
    @NonNull
    private BitmapLoader loader;

    public ImageLoader(@NonNull String url) {
        this.url = url;

        String scheme = Uri.parse(url).getScheme();
        // Only http and https, in any case, go to the network loader with two retries; other
        // schemes or none, such as a bare resource name, go to the resource loader.
        if ("http".equalsIgnoreCase(scheme) ||
                "https".equalsIgnoreCase(scheme)) {
            loader = new UrlBitmapLoader(2);
        } else {
            loader = new ResourceBitmapLoader();
        }
    }

    @NonNull
    public Future<Bitmap> load(@NonNull Context context) {
        Future<Bitmap> future;

        try {
            future = loader.load(context, url);
        } catch (Exception e) {
            future = Futures.immediateFuture(null);
        }

        return future;
    }
}
