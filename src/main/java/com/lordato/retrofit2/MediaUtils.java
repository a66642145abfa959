package com.lordato.retrofit2;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts of a multipart request.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    public static RequestBody createTextBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The MIME type guessed from the file name, or application/octet-stream when the extension is
     * unknown.
     */
    public static String getMimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
