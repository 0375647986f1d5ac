/*
 * Loads a bitmap synchronously from the app's assets or drawable resources and wraps it in an
 * already completed future; a caught failure yields a null bitmap.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.annotation.NonNull;

import logging.Logger;

import com.google.common.util.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

public class ResourceBitmapLoader implements BitmapLoader {
    private static final String TAG = "nncjd";

    @Override
    @NonNull
    public Future<Bitmap> load(@NonNull Context context, @NonNull String bitmapUri) {
        return Futures.immediateFuture(loadBitmap(context, bitmapUri));
    }

    private Bitmap loadBitmap(@NonNull Context context, @NonNull String bitmapUri) {
        if (bitmapUri.startsWith("file:///android_asset/")) {
            return loadFromAssets(context, bitmapUri.replace("file:///android_asset/", ""));
        }

        return loadFromResources(context, bitmapUri);
    }

    private Bitmap loadFromAssets(@NonNull Context context, @NonNull String filePath) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(filePath);
            // decodeStream gives null for data it cannot decode, so callers get null rather than
            // an exception.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to create image from assets", e);
        }

        return bitmap;
    }

    private Bitmap loadFromResources(@NonNull Context context, @NonNull String bitmapUri) {
        // The name is cut to its file name without extension, so res/logo.png looks up the
        // drawable logo.
        int resourceId = NotificationUtils.getResourceId(context, bitmapUri, "drawable");

        Drawable drawable = context.getResources().getDrawable(resourceId, null);
        Bitmap bitmap = null;

        // Bitmap drawables are used directly; vector drawables are drawn onto a new ARGB bitmap of
        // their intrinsic size; any other drawable type gives null.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
