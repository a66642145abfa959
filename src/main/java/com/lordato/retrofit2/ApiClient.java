package com.lordato.retrofit2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lordato.BaseApplication;
import com.lordato.prefs.Features;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The back end's ApiInterface, built once by Retrofit (Gson over OkHttp) for the address of the
 * server chosen in Features. The static accessors are the names the callers use; all of them return
 * the same instance, built on first use. reset() drops it, so the next call is built for the
 * server chosen since. A null context falls back to the application.
 */
public interface ApiClient extends ApiInterface {

    static ApiClient getInstance(Context context) {
        return ApiClientHolder.get(context);
    }

    static ApiClient getApiService(Context context) {
        return getInstance(context);
    }

    static ApiClient getApiInterface(Context context) {
        return getInstance(context);
    }

    static ApiClient getService(Context context) {
        return getInstance(context);
    }

    static ApiClient getClient(Context context) {
        return getInstance(context);
    }

    static ApiClient getApi(Context context) {
        return getInstance(context);
    }

    static ApiClient getGeoService() {
        return getInstance(null);
    }

    static ApiClient getCountryApiInterface() {
        return getInstance(null);
    }

    static ApiClient initialize() {
        return getInstance(null);
    }

    static void reset() {
        ApiClientHolder.reset();
    }
}

/**
 * Holds the built instance: a proxy that hands each ApiInterface call to the Retrofit service.
 */
final class ApiClientHolder {

    /** One client for the app's lifetime, so every call shares its connections and its dispatcher. */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private static ApiClient instance;

    private ApiClientHolder() {
    }

    static synchronized ApiClient get(Context context) {
        if (instance == null) {
            Context appContext = context != null ? context.getApplicationContext() : BaseApplication.getInstance();
            final ApiInterface service = new Retrofit.Builder()
                    .baseUrl(Features.getServer(appContext).getUrl())
                    .client(HTTP)
                    .callbackExecutor(ContextCompat.getMainExecutor(appContext))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            instance = (ApiClient) Proxy.newProxyInstance(ApiClient.class.getClassLoader(),
                    new Class<?>[]{ApiClient.class}, (proxy, method, args) -> {
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }
}
