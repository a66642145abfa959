/*
 * Holds the two chosen dates in startDate and endDate; pickDate replaces one of them and showDates
 * redraws both labels. The export button checks the order of the two formatted dates, and only a
 * valid range reaches exportTasks. exportTasks requests the CSV, writes the returned bytes to a
 * file named after the range and returns the file path to the caller. If the write fails, a
 * message is shown and the screen stays open.
 */
package com.lordato.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.models.MerchantList.Merchant;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

/**
 * Exports the tasks of a date range to a CSV file on the device. Opened with the dashboard's merchant
 * (parcelable extra "merchant_id", request code 547); the result carries "export_task_message",
 * which the caller shows.
 */
public class ExportTaskActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStartDate, tvEndDate;
    /**
     * Both start as the current time until the user picks a date.
     */
    private Date startDate = new Date(), endDate = new Date();
    private Merchant merchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_task);
        // Null when the extra is absent; exportTasks then adds no merchant keys.
        merchant = getIntent().getParcelableExtra("merchant_id");
        initViews();
    }

    private void initViews() {
        tvStartDate = findViewById(R.id.export_task_tv_start_date);
        tvEndDate = findViewById(R.id.export_task_tv_end_date);
        showDates();
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back), tvStartDate, tvEndDate,
                findViewById(R.id.export_task_btn_export));
    }

    private void showDates() {
        tvStartDate.setText(AppUtils.formatIsoDate(startDate));
        tvEndDate.setText(AppUtils.formatIsoDate(endDate));
    }

    private void pickDate(final boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(isStart ? startDate : endDate);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // A calendar taken from the current time keeps its hour, minute and second when
                // only year, month and day are set. The month is zero-based, as the dialog reports
                // it.
                picked.set(year, month, dayOfMonth);
                if (isStart) {
                    startDate = picked.getTime();
                } else {
                    endDate = picked.getTime();
                }
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void exportTasks() {
        final String start = AppUtils.formatIsoDate(startDate);
        final String end = AppUtils.formatIsoDate(endDate);
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", AppSettings.getUserData(this).getData().getUserId());
        builder.add("start_date", start);
        builder.add("end_date", end);
        // Same merchant rule as the dashboard: -2 sends nothing, -1 only hides merchant tasks.
        if (merchant != null && merchant.getUserId() != -2) {
            if (merchant.getUserId() != -1) {
                // Any other id, for example 42, sends merchant_id 42 along with
                // no_show_merchant_task 1.
                builder.add("merchant_id", merchant.getUserId());
            }
            builder.add("no_show_merchant_task", 1);
        }
        ApiClient.getApiService(this).exportTaskManager(builder.build().getMap()).enqueue(new ApiCallback<ResponseBody>(
                this, true, true) {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // The name reuses the strings sent as start_date and end_date, and
                    // FileOutputStream overwrites by default, so exporting the same range again
                    // replaces the earlier file.
                    File file = saveFile(body, "tasks_" + start + "_" + end + ".csv");
                    Intent data = new Intent();
                    data.putExtra("export_task_message", "Tasks exported to " + file.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                } catch (IOException e) {
                    // Only a failed write lands here; no result is set and the screen stays open
                    // for another try.
                    AppUtils.showMessage(ExportTaskActivity.this, "The export could not be saved", 0);
                }
            }
        });
    }

    private File saveFile(ResponseBody body, String name) throws IOException {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir != null ? dir : getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // bytes() reads the whole body into memory at once; the try-with-resources block
            // closes the stream even when the write throws.
            out.write(body.bytes());
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.export_task_tv_start_date:
                pickDate(true);
                break;
            case R.id.export_task_tv_end_date:
                pickDate(false);
                break;
            case R.id.export_task_btn_export:
                // The order is decided by comparing the formatted strings rather than the Date
                // values. Equal strings pass, and a start that sorts after the end stops the
                // export.
                if (AppUtils.formatIsoDate(startDate).compareTo(AppUtils.formatIsoDate(endDate)) > 0) {
                    AppUtils.showMessage(this, "The end date cannot be before the start date", 0);
                } else {
                    exportTasks();
                }
                break;
        }
    }
}
