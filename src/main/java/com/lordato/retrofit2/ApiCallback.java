package com.lordato.retrofit2;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.lordato.enums.ResponseCode;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.LoadingDialog;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that reads the reply's envelope (BaseResponse status and message).
 * <p>
 * A reply is a success when its status is 200, 205 or 210, or when it carries no status (0, or a
 * body that is no BaseResponse); it then reaches onSuccess, whose default hands it to onResponse.
 * Anything else reaches onError, whose default hands it to onFailure; subclasses override either
 * name. With showLoader the loading dialog is shown at creation and dismissed when the reply
 * arrives. With showError the error message is shown. An expired session (101) logs out, and an
 * expired plan (401) goes to TextFormatter.onTrialExpired, after onError.
 */
public class ApiCallback<T> implements Callback<T> {

    private final Context context;
    private final boolean showLoader;
    private final boolean showError;

    public ApiCallback(Context context, boolean showLoader, boolean showError) {
        this.context = context;
        this.showLoader = showLoader && context instanceof Activity;
        this.showError = showError;
        if (this.showLoader) {
            LoadingDialog.show((Activity) context);
        }
    }

    public ApiCallback(Context context, boolean showLoader) {
        this(context, showLoader, true);
    }

    public void onSuccess(T response) {
        onResponse(response);
    }

    public void onResponse(T response) {
    }

    public void onError(ApiError error) {
        onFailure(error);
    }

    public void onFailure(ApiError error) {
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            int status = body instanceof BaseResponse ? ((BaseResponse) body).getStatus() : 0;
            if (isSuccess(status)) {
                dismissLoader();
                onSuccess(body);
            } else {
                fail(status, ((BaseResponse) body).getMessage());
            }
            return;
        }
        BaseResponse envelope = null;
        try {
            if (response.errorBody() != null) {
                envelope = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
            }
        } catch (IOException | RuntimeException e) {
            // Not an envelope; reported as a request error below.
        }
        if (envelope != null && envelope.getStatus() != 0) {
            fail(envelope.getStatus(), envelope.getMessage());
        } else {
            fail(ResponseCode.REQUEST_ERROR.getStatusCode(), null);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if (t instanceof IOException) {
            fail(ResponseCode.NETWORK_ERROR.getStatusCode(), text(R.string.internet_connectivity_issue_text));
        } else {
            fail(ResponseCode.PARSING_ERROR.getStatusCode(), null);
        }
    }

    private static boolean isSuccess(int status) {
        return status == 0
                || status == ResponseCode.ACTION_COMPLETE.getStatusCode()
                || status == ResponseCode.CSV_IMPORTED.getStatusCode()
                || status == ResponseCode.AVAIBALITY_STATUS_CHANGED.getStatusCode();
    }

    private void fail(int status, String message) {
        dismissLoader();
        if (message == null || message.isEmpty()) {
            message = text(R.string.some_error_occurred);
        }
        ApiError error = new ApiError(status, message);
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (showError && activity != null && !activity.isFinishing()) {
            AppUtils.showMessage(activity, message, 0);
        }
        onError(error);
        if (activity == null) {
            return;
        }
        if (status == ResponseCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
            TextFormatter.getInstance().logout(activity);
        } else if (status == ResponseCode.BILLING_PLAN_EXPIRED.getStatusCode()) {
            TextFormatter.getInstance().onTrialExpired(activity);
        }
    }

    private void dismissLoader() {
        if (showLoader) {
            LoadingDialog.dismiss();
        }
    }

    private String text(int resId) {
        return context != null ? context.getString(resId) : null;
    }
}
