package com.lordato.models.hub;

import com.lordato.retrofit2.BaseResponse;

/**
 * The account's hubs. No field of it is read in the app.
 */
public class HubData extends BaseResponse {
}
