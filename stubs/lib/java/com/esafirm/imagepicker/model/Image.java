// Stand-in for the esafirm image picker's picked-image model, which no registry here serves.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /**
     * The picked image's content Uri as text, or the file the camera's thumbnail was saved to.
     */
    public String getPath() {
        return path;
    }
}
