package com.lordato.models;

import com.lordato.retrofit2.BaseResponse;

/**
 * The upload of reference images. No field of it is read in the app.
 */
public class ReferenceImages extends BaseResponse {
}
