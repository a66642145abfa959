/*
 * Builds the map of named RequestBody parts that ApiInterface's multipart methods take through
 * @PartMap. Text values go through MediaUtils.createTextBody, and files become bodies typed by
 * MediaUtils.getMimeType.
 */
package com.lordato.retrofit2;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartParams {

    private HashMap<String, RequestBody> map = new HashMap<>();

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    private MultipartParams(MultipartParamsBuilder builder) {
        // Keeps the builder's own map rather than a copy, so further add calls on the same builder
        // also change this instance.
        this.map = builder.parts;
    }

    public static class MultipartParamsBuilder {

        HashMap<String, RequestBody> parts = new HashMap<>();

        public MultipartParamsBuilder add(String key, Object value) {
            // Null values and values whose text is empty add no part; any other object is sent as
            // its String.valueOf text, and a repeated key replaces the earlier part.
            if (value != null && !String.valueOf(value).isEmpty()) {
                parts.put(key, MediaUtils.createTextBody(String.valueOf(value)));
            }
            return this;
        }

        public MultipartParamsBuilder addFile(String key, File file) {
            // A null file adds nothing.
            if (file == null) {
                return this;
            }
            // The filename is appended to the part name so it ends up in the Content-Disposition header
            parts.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse(MediaUtils.getMimeType(file)), file));
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
