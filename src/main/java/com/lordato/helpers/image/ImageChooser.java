package com.lordato.helpers.image;

/**
 * The permission follow-up of com.lordato.helpers.images.ImageChooser under the name the add
 * agent screen imports.
 */
public class ImageChooser extends com.lordato.helpers.images.ImageChooser {

    public ImageChooser(Listener listener) {
        super(listener);
    }
}
