package com.lordato.models.customertags;

import com.lordato.retrofit2.BaseResponse;

/**
 * The customer tags of the account. No field of it is read in the app.
 */
public class CustomerTags extends BaseResponse {
}
