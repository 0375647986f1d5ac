/*
 * Common contract for loaders that turn an image reference into a bitmap delivered as a Future.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

public interface BitmapLoader {
    @NonNull
    Future<Bitmap> load(@NonNull Context context, @NonNull String imageUri);
}
