package com.lordato.models.AllowedFormResponse;

import com.lordato.retrofit2.BaseResponse;

/**
 * The forms a customer may fill. No field of it is read in the app.
 */
public class AllowedForm extends BaseResponse {
}
