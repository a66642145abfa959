/*
 * A Robolectric run with native graphics. It builds SplashActivity and repeatedly builds whichever
 * activity the current one starts, up to three hops, stopping early when none is started. The last
 * activity's visible texts are written depth-first, and its window is drawn into a bitmap saved as
 * a PNG. settle, from AppTestBase, is called between steps so pending server calls and delayed
 * work finish first.
 */
package com.lordato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordato.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): runs the app from SplashActivity against stubs/server, follows the
 * screens that the start chain opens, and writes what the last one shows to target/start/
 * (screen.txt with the activity's name and visible texts, screen.png of its window).
 * Not part of the test suite: run with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most three hops: a chain such as Splash → A → B → C ends on C even if C starts
        // another screen.
        for (int hop = 0; hop < 3; hop++) {
            Intent next = null;
            // Up to ten settle rounds per hop, since a start may only come after a server reply or
            // delayed work.
            for (int wait = 0; next == null && wait < 10; wait++) {
                settle();
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            // The intent must name a component. It is passed on so its extras reach the new
            // activity, as a system start would deliver them.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            writeTexts(root, out);
        }
        // The sizes are raised to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Edit fields are TextViews too, so typed text is written; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
