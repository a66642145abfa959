package com.lordato.helpers.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lordato.helpers.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gives the file to upload for a picked image (a path or a content Uri): a JPEG copy in the cache
 * directory whose longer side is at most 1280 px. When the image cannot be read or written, the
 * picked file itself is returned.
 */
public class ImagePathResolver {

    private static final int MAX_SIDE = 1280;

    private final Activity activity;

    public ImagePathResolver(Activity activity) {
        this.activity = activity;
    }

    public String resolve(String path) {
        if (path != null && Uri.parse(path).getScheme() != null) {
            path = FileUtils.getPath(activity, Uri.parse(path));
        }
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
