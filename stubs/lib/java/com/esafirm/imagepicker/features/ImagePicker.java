// Stand-in for the esafirm image picker, which no registry here serves: it goes through the system's gallery and camera intents.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The result comes back to the activity's onActivityResult; getFirstImageOrNull reads it.
 * Only one image is ever picked, so single, showCamera and returnMode change nothing.
 */
public class ImagePicker {
    private static final int REQUEST_CODE = 553;
    private final Activity activity;
    private final boolean cameraOnly;

    private ImagePicker(Activity activity, boolean cameraOnly) {
        this.activity = activity;
        this.cameraOnly = cameraOnly;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, false);
    }

    public static ImagePicker cameraOnly() {
        return new ImagePicker(null, true);
    }

    public ImagePicker single() {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public void start() {
        start(activity);
    }

    public void start(Activity activity) {
        Intent intent = cameraOnly ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && (data.getData() != null || data.hasExtra("data"));
    }

    /**
     * The gallery answers with a Uri. A camera without one hands back a thumbnail, which is saved
     * to a file in the temporary directory (the app's cache on a device).
     */
    public static Image getFirstImageOrNull(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getData() != null) {
            return new Image(data.getData().toString());
        }
        Bitmap thumbnail = data.getParcelableExtra("data");
        if (thumbnail == null) {
            return null;
        }
        try {
            File file = File.createTempFile("camera", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return new Image(file.getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }
}
