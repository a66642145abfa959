package com.lordato.models;

/**
 * A task image being added: its local file and, once uploaded, its address on the server.
 */
public class ImagesList {

    private boolean reload;
    private String imageServerUrl;
    private String imageFolderPath;

    public boolean isReload() {
        return reload;
    }

    public String getImageServerUrl() {
        return imageServerUrl;
    }

    public String getImageFolderPath() {
        return imageFolderPath;
    }
}
