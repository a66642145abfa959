package com.lordato.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.BaseResponse;
import com.lordato.retrofit2.MultipartParams;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Bulk import of tasks from a CSV file: saves the sample file, lets the user choose a file and uploads
 * it. Opened by HomeActivity with request code 985; after an import the result carries the boolean
 * "OPENED FROM CREATE", which makes the dashboard reload.
 */
public class CreateTaskCsvActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_CSV = 986;

    private TextView tvFileName;
    private File csvFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task_csv);
        initViews();
    }

    private void initViews() {
        tvFileName = findViewById(R.id.create_task_csv_tv_file);
        AppUtils.setAllOnClickListeners(this, findViewById(R.id.header_common_ll_back),
                findViewById(R.id.create_task_csv_btn_sample), findViewById(R.id.create_task_csv_btn_choose),
                findViewById(R.id.create_task_csv_btn_import));
    }

    private void downloadSample() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        ApiClient.getApiService(this).downloadTaskCsvSmapleFile(builder.build().getMap()).enqueue(new ApiCallback<ResponseBody>(
                this, true, true) {
            @Override
            public void onSuccess(ResponseBody body) {
                File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir != null ? dir : getFilesDir(), "bulk_import_sample.csv");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(body.bytes());
                    AppUtils.showMessage(CreateTaskCsvActivity.this, "Sample file saved to " + file.getAbsolutePath(), 1);
                } catch (IOException e) {
                    AppUtils.showMessage(CreateTaskCsvActivity.this, "The sample file could not be saved", 0);
                }
            }
        });
    }

    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choose a CSV file"), PICK_CSV);
    }

    /**
     * The chosen file is copied into the cache, because the upload reads a File.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CSV && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            File file = new File(getCacheDir(), "bulk_import.csv");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("No stream for " + uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                csvFile = file;
                tvFileName.setText(AppUtils.emptyIfNull(uri.getLastPathSegment()));
            } catch (IOException e) {
                AppUtils.showMessage(this, "The file could not be read", 0);
            }
        }
    }

    private void importTasks() {
        MultipartParams.MultipartParamsBuilder builder = new MultipartParams.MultipartParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.addFile("file", csvFile);
        ApiClient.getApiService(this).importTaskCsvManager(builder.build().getMap()).enqueue(new ApiCallback<BaseResponse>(
                this, true, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                Intent data = new Intent();
                data.putExtra("OPENED FROM CREATE", true);
                setResult(RESULT_OK, data);
                AlertDialogHelper.AlertDialogBuilder dialog = new AlertDialogHelper.AlertDialogBuilder(CreateTaskCsvActivity.this);
                dialog.setMessage(response.getMessage());
                dialog.setListener(new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }
                });
                dialog.build().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_ll_back:
                finish();
                break;
            case R.id.create_task_csv_btn_sample:
                downloadSample();
                break;
            case R.id.create_task_csv_btn_choose:
                chooseFile();
                break;
            case R.id.create_task_csv_btn_import:
                if (csvFile == null) {
                    AppUtils.showMessage(this, "Please choose a CSV file", 0);
                } else {
                    importTasks();
                }
                break;
        }
    }
}
