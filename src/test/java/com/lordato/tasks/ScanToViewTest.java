/*
 * Robolectric tests of the scan-to-view entry in Home's drawer. scan checks that the entry is
 * visible, taps it, confirms the started intent targets CustomScannerActivity, and hands Home a
 * ZXing-style result carrying the barcode. Each test then checks what Home does with it: open the
 * task's details, ask for a barcode, or report an unknown one.
 */
package com.lordato.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.lordato.activities.CustomScannerActivity;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.wewe.manager.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class ScanToViewTest extends TaskTestBase {

    /** Opens the scanner from the drawer and hands Home the barcode the scanner returns. */
    private static HomeActivity scan(String barcode) throws Exception {
        HomeActivity home = startLoggedIn();
        View scanToView = home.findViewById(R.id.tvSliderScanToView);
        assertEquals(View.VISIBLE, scanToView.getVisibility());
        scanToView.performClick();
        Intent scanner = nextStarted();
        assertEquals(CustomScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The result intent uses ZXing's scan action, with the code in its RESULT extra.
        Shadows.shadowOf(home).receiveResult(scanner, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, barcode));
        return home;
    }

    @Test
    public void aScannedBarcodeOpensItsTask() throws Exception {
        scan("BC-402");
        // A known barcode makes Home start the task details, which is launched here by hand.
        TaskDetailsActivity details = launch(nextStarted());
        settle();

        assertEquals("BC-402", ((TextView) details.findViewById(R.id.frag_task_details_tv_barcode_value)).getText().toString());
        assertEquals("Collect cake order", ((TextView) details.findViewById(R.id.frag_task_details_tv_description_value)).getText().toString());
    }

    @Test
    public void aBlankScanAsksForABarcode() throws Exception {
        // A barcode of only spaces counts as blank; settle is enough here, while the unknown
        // barcode below needs a wait for its message.
        HomeActivity home = scan("   ");
        settle();
        assertEquals(home.getString(R.string.please_enter_barcode), shownMessage(home));
    }

    @Test
    public void anUnknownBarcodeIsReported() throws Exception {
        HomeActivity home = scan("NO-SUCH-CODE");
        waitFor(() -> shownMessage(home) != null);
        assertEquals(home.getString(R.string.invalid_barcode), shownMessage(home));
    }
}
