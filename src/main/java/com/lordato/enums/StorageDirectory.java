package com.lordato.enums;

/**
 * A folder of the app's storage directory (AppUtils.getAppStorageDir).
 */
public enum StorageDirectory {

    IMAGES("Images");

    public final String folderName;

    StorageDirectory(String folderName) {
        this.folderName = folderName;
    }
}
