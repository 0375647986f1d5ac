/*
 * Scales a bitmap to a 64dp square icon, e.g. 128x128 pixels at density 2.0, and passes null
 * straight through.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class BitmapScaler {
    public static Bitmap scaleToIconSize(@NonNull Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int iconSize = (int) (64.0 * context.getResources().getDisplayMetrics().density);
        return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    }
}
