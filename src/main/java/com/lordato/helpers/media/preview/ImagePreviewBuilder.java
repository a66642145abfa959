package com.lordato.helpers.media.preview;

import android.app.Activity;

import com.lordato.helpers.dialogs.ImagePreviewHelper;

/**
 * The builder of ImagePreviewHelper under the name the task history imports.
 */
public class ImagePreviewBuilder extends ImagePreviewHelper.ImagePreviewBuilder {

    public ImagePreviewBuilder(Activity activity) {
        super(activity);
    }
}
