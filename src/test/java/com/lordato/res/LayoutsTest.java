/*
 * Lists every file in the module's layout resource folder, found relative to the working
 * directory, and inflates each one by reading the same-named int field of R.layout. Exceptions and
 * Errors are collected instead of thrown, so a single run reports every broken layout. Comparing
 * against an empty list prints all failures in the assertion message.
 */
package com.lordato.res;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.wewe.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app inflates in an activity with the app's theme, maps and fragments included. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // A set-up AppCompatActivity supplies the themed context that AppCompat and fragment views
        // need while they inflate.
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = context.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            try {
                // Passing a parent with attachToRoot false gives the root its layout params
                // without adding it; a file with no matching R field throws NoSuchFieldException,
                // which is recorded like any inflate failure.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
