package com.lordato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.SplashActivity;
import com.lordato.prefs.AppSettings;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/** Starts stubs/server in-process and points the app at it through the manager.server.url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("manager.server.url", server.url());
        com.lordato.retrofit2.ApiClient.reset();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * AppUtils' double-tap guard keeps the last click's time from an earlier test, while each test
     * starts the clock anew; and the test clock only moves while a test waits. A test clicks like a
     * person who waits for the screen's answer: each test, and each wait that is over, lets the next
     * click through.
     */
    @Before
    public void forgetLastClick() {
        allowNextClick();
    }

    private static void allowNextClick() {
        try {
            java.lang.reflect.Field last = com.lordato.helpers.AppUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in to stubs/server the way the app does and returns the access token it hands out. */
    protected static String loginToken(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "manager_login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
        }
    }

    /** Runs the main looper, with its delayed work, until the condition holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                allowNextClick();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that an intent of the app names, as the system would. */
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app from SplashActivity with the seeded manager's stored login and follows it
     * into HomeActivity, waiting for the dashboard's first load.
     */
    protected static HomeActivity startLoggedIn() throws Exception {
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), loginToken("manager@example.com", "Manager@123"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = nextStarted();
        HomeActivity activity = launch(home);
        waitForMillis(1500);
        return activity;
    }

    /** startLoggedIn() with another seeded login. */
    protected static HomeActivity startLoggedIn(String email, String password) throws Exception {
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), loginToken(email, password));
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity activity = launch(nextStarted());
        waitForMillis(1500);
        return activity;
    }

    protected static void waitForMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    protected static boolean starts(Intent intent, Class<? extends Activity> activity) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    /** Posts form fields (name, value, name, value, ...) to an endpoint of stubs/server and returns its reply. */
    protected static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The text of the snackbar message that the activity shows, or null. */
    protected static String shownMessage(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The next activity of the type that the app starts, passing over others (such as permission requests). */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        while (true) {
            Intent next = nextStarted();
            if (starts(next, type)) {
                return next;
            }
        }
    }

    /** Taps the item of that title in the popup menu shown last. */
    protected static void pickMenuItem(String title) {
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = listIn(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static android.widget.ListView listIn(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
