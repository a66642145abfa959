package com.lordato.helpers.image;

import android.app.Activity;

/**
 * com.lordato.helpers.images.ImagePathResolver under the name the add agent screen imports.
 */
public class ImagePathResolver extends com.lordato.helpers.images.ImagePathResolver {

    public ImagePathResolver(Activity activity) {
        super(activity);
    }

    public String resolvePath(String path) {
        return resolve(path);
    }
}
