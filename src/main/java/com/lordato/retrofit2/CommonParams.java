package com.lordato.retrofit2;

/**
 * Query parameters, built like RequestParams: CommonParams.Builder().add(key, value).build().getMap().
 */
public class CommonParams {

    public static class Builder extends RequestParams.RequestParamsBuilder {
    }
}
