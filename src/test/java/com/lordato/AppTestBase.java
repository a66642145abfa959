package com.lordato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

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

/** Starts stubs/server in-process for each test and points the app at it through the manager.server.url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    /** Each test has a server of its own, started from the seed, so no test sees another's changes. */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("manager.server.url", server.url());
        com.lordato.retrofit2.ApiClient.reset();
    }

    /**
     * Leaves the screen as a person would before the server stops: the calls still open are
     * answered, and the messages shown time out (the snackbar queue is the library's, shared by the
     * next test), so nothing of this test runs into the next.
     */
    @After
    public void stopServer() {
        settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(AppTestBase::quiet);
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

    /**
     * Runs the main looper until the condition holds. The test clock moves on, 100 ms at a time with
     * the delayed work that falls due, only while no call to the server is open and the looper has
     * nothing due: what a test sees depends on the app's state, not on the machine's speed. The minute
     * of real time only bounds a condition that never comes.
     */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.getAsBoolean()) {
                allowNextClick();
                return;
            }
            if (quiet()) {
                looper.idleFor(100, TimeUnit.MILLISECONDS);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        fail("condition not met in time");
    }

    /** No call to the server is open and the main looper has nothing due. */
    private static boolean quiet() {
        return openCalls() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The calls that the app's one OkHttp client has open (the field is private to ApiClient's holder). */
    private static int openCalls() {
        try {
            java.lang.reflect.Field http = Class.forName("com.lordato.retrofit2.ApiClientHolder").getDeclaredField("HTTP");
            http.setAccessible(true);
            return ((okhttp3.OkHttpClient) http.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the screen has its answers: no call open and nothing due, then 300 ms of the test
     * clock for the short delayed work that the screens post (animations, focus, posted redraws), and
     * again until nothing is open.
     */
    protected static void settle() {
        waitFor(AppTestBase::quiet);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        waitFor(AppTestBase::quiet);
    }

    /**
     * Clicks the view once the screen has settled and the message shown has gone (the finished
     * wait lets the click through the double-tap guard), and waits until the screen has settled on
     * the click's answer.
     */
    protected static void click(View view) {
        settle();
        waitFor(AppTestBase::noMessage);
        view.performClick();
        settle();
    }

    /**
     * No snackbar is shown or queued. The Material library shows one at a time and holds a queued
     * one only weakly, so a message shown while an earlier one is still leaving can be lost to a
     * garbage collection; a person reads a message before the next tap.
     */
    private static boolean noMessage() {
        try {
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            java.lang.reflect.Method instance = type.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Object manager = instance.invoke(null);
            for (String record : new String[]{"currentSnackbar", "nextSnackbar"}) {
                java.lang.reflect.Field field = type.getDeclaredField(record);
                field.setAccessible(true);
                if (field.get(manager) != null) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the country of that ISO code in the country picker that the activity shows under the tag. */
    protected static void pickCountry(androidx.fragment.app.FragmentActivity activity, String tag, String code) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment picker =
                (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        android.widget.ListView countries = ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView();
        for (int i = 0; i < com.lordato.helpers.AppUtils.getCountryList().size(); i++) {
            if (com.lordato.helpers.AppUtils.getCountryList().get(i).getCode().equals(code)) {
                countries.performItemClick(null, i, i);
            }
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS =
            new java.util.WeakHashMap<>();

    /** Pauses and resumes an activity that launch showed, as when the user comes back to it from another screen. */
    protected static void comeBackTo(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        settle();
    }

    /** Builds and shows the activity that an intent of the app names, as the system would. */
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            @SuppressWarnings("unchecked")
            T activity = (T) controller.get();
            CONTROLLERS.put(activity, controller);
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
        return startLoggedIn("manager@example.com", "Manager@123");
    }

    /** startLoggedIn() with another seeded login. */
    protected static HomeActivity startLoggedIn(String email, String password) throws Exception {
        AppSettings.setAccessToken(RuntimeEnvironment.getApplication(), loginToken(email, password));
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity activity = launch(nextStarted());
        settle();
        return activity;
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
