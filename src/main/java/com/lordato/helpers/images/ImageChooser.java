package com.lordato.helpers.images;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lordato.helpers.AppUtils;
import com.wewe.manager.R;

/**
 * Follows up the storage and camera permission request of the image picker: when any permission
 * is refused the listener is told. A grant needs nothing more; the user opens the picker again.
 */
public class ImageChooser {

    private final Listener listener;

    public ImageChooser(Listener listener) {
        this.listener = listener;
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (!granted && listener != null) {
            listener.onPermissionDenied(requestCode);
        }
    }

    /**
     * Tells the screen that the permission is needed.
     */
    public static class Listener {

        private final Activity activity;

        public Listener(Activity activity) {
            this.activity = activity;
        }

        public void onPermissionDenied(int requestCode) {
            AppUtils.showSnackbar(activity, activity.getString(R.string.please_grant_read_and_write_permission));
        }
    }
}
