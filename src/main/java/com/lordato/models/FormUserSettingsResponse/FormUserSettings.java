package com.lordato.models.FormUserSettingsResponse;

import com.lordato.retrofit2.BaseResponse;

/**
 * The account's customer form settings. No field of it is read in the app.
 */
public class FormUserSettings extends BaseResponse {
}
