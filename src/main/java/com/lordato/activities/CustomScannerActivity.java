package com.lordato.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.wewe.manager.R;

/**
 * The barcode scanner that HomeActivity's IntentIntegrator opens (scan to view, 324; scan and add,
 * 554). Besides the camera it takes a typed barcode, returned the same way as a scanned one, so
 * IntentIntegrator.parseActivityResult reads either.
 */
public class CustomScannerActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_custom_scanner);
        final EditText etBarcode = findViewById(R.id.custom_scanner_et_barcode);
        findViewById(R.id.custom_scanner_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent(Intents.Scan.ACTION);
                data.putExtra(Intents.Scan.RESULT, etBarcode.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return findViewById(R.id.custom_scanner_barcode_view);
    }
}
