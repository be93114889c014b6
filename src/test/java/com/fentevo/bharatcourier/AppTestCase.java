/*
 * Base class for Robolectric tests that drive the real app end to end. Before each test it starts
 * StandInServer on a free port and points the app at it through the
 * ApplicationClass.SERVER_SETTING system property. It also grants permissions, turns on location
 * providers, sets the device id and hooks the app's Volley queue to count requests per action.
 * Subclasses reach a screen with launch or login, then sync with the network through waitUntil,
 * queued and finished, since answers are delivered on the main looper. After each test the queue
 * is cancelled and stopped, the server stopped and the property cleared.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.LoginActivity;
import com.fentevo.bharatcourier.Activities.SplashScreenActivity;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in web API started for each test, with the
 * app's permissions granted, location on and the registered device's IMEI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;
    protected Application app;
    /**
     * Both maps are keyed by the last path segment of the request URL; for example, a request
     * ending in /getDeliveryList counts under getDeliveryList. ConcurrentHashMap is used because
     * the listener can be called off the main thread.
     */
    private final Map<String, AtomicInteger> queuedRequests = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> finishedRequests = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() returns the address to give the
        // app.
        server = StandInServer.start(0);
        // Set before any activity is built; stopServer clears it again.
        System.setProperty(ApplicationClass.SERVER_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setLocation(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(StandInServer.IMEI);
        // Registered on the app's shared queue, so the listener sees every request the app adds
        // during the test.
        ApplicationClass.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Everything after the last slash becomes the action, so a query string, if present,
            // stays part of it.
            String action = request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1);
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) count(queuedRequests, action);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) count(finishedRequests, action);
        });
    }

    private static void count(Map<String, AtomicInteger> counts, String action) {
        counts.computeIfAbsent(action, key -> new AtomicInteger()).incrementAndGet();
    }

    /** How many requests for this action the app has queued so far. */
    protected int queued(String action) {
        // getOrDefault with a fresh counter gives 0 for an unseen action without adding it to the
        // map.
        return queuedRequests.getOrDefault(action, new AtomicInteger()).get();
    }

    /** How many requests for this action have finished, their answer handled by the app. */
    protected int finished(String action) {
        return finishedRequests.getOrDefault(action, new AtomicInteger()).get();
    }

    @After
    public void stopServer() {
        // Cancelling before stopping means Volley delivers no pending answer after the server is
        // gone.
        ApplicationClass.getInstance().getRequestQueue().cancelAll(request -> true);
        ApplicationClass.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty(ApplicationClass.SERVER_SETTING);
    }

    protected void setLocation(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so any location check the app makes sees the same
        // state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because idling a paused looper does not move the system
        // clock forward.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs the callbacks posted to the main looper, including Volley's deliveries,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked once more after the deadline passes, because the check
            // comes before this test.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The short sleep gives the server and Volley's threads time to answer between
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        waitUntil("an activity started from " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent in place and get removes it, so a later wait sees only a newer
        // start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Loads the class the intent names; ClassNotFoundException passes through to the test.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static AlertDialog waitForDialog(String title) {
        // Only the latest dialog is matched, and it must be showing with exactly this title; an
        // older dialog with the same title does not count.
        waitUntil("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work the click posted run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app at the splash and returns the screen it opens. */
    protected Activity launch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash starts its next screen through the main looper, so this waits rather than
        // reading the intent at once.
        Intent next = waitForStarted(splash);
        return open(next);
    }

    /** Launches the app and logs the registered agent in through the login screen. */
    protected DashboardActivity login() throws Exception {
        // The cast fails with ClassCastException if the splash opened any screen other than
        // LoginActivity.
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.txtUserID)).setText(StandInServer.ECODE);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(StandInServer.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = waitForStarted(login);
        // Success is judged by where login navigates, before the dashboard is built.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = open(next);
        assertNotNull(dashboard);
        return dashboard;
    }
}
