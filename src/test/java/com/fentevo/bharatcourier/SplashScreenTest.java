/*
 * Robolectric tests of what the splash screen does at start-up. Launching it ends on the login
 * screen, or on the dashboard when a login was saved today. It fills the local master tables, and
 * a second launch must not add rows. It shows an update dialog when the server reports another app
 * version and a timeout dialog when the server fails. With location off, it asks for a settings
 * resolution before it calls the server. A launch from a notification reports the request id to
 * the server. Each test changes the shared `app` preferences or the `server` fields before the
 * activity is built.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.LoginActivity;
import com.fentevo.bharatcourier.Activities.SplashScreenActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void startsSeedsMastersAndReachesLogin() throws Exception {
        // With no saved login the first launch must end on the login screen. The counts recorded
        // next are the baseline that the second launch is compared against.
        Activity screen = launch();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);
        // Each of these local tables must hold at least one row once the splash has finished, so
        // every master list the server sends must be stored.
        String[] tables = {"ClientMaster", "DestinationMaster", "BranchMaster", "PacketStatusMaster", "RcRelationMaster", "RcRemarksMaster", "PaymentModeMaster"};
        int[] counts = new int[tables.length];
        for (int i = 0; i < tables.length; i++) {
            counts[i] = db.getRecordCount(tables[i]);
            assertTrue(tables[i], counts[i] > 0);
        }
        // The server lists DELIVERED before RTO in PacketStatusMasterTable, so the first status
        // read back must still be DELIVERED.
        assertEquals("DELIVERED", db.getDeliveryStatusList().get(0).PACKETSTATUS);

        // A second launch must leave every count unchanged: a table that held 2 rows after the
        // first launch must still hold 2, not 4.
        assertTrue(launch() instanceof LoginActivity);
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], counts[i], db.getRecordCount(tables[i]));
        }
    }

    @Test
    public void loginSavedTodayOpensDashboard() throws Exception {
        // Initialized set to true and a CDate equal to today's date in dd-MMM-yyyy form count as a
        // login saved today, which skips the login screen.
        app.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit()
                .putBoolean("Initialized", true)
                .putString("CDate", new SimpleDateFormat("dd-MMM-yyyy").format(new Date())).commit();
        assertTrue(launch() instanceof DashboardActivity);
    }

    @Test
    public void loginSavedOnAnotherDayIsForgotten() throws Exception {
        // A saved CDate for any other day must send the user back to login, even though
        // Initialized is set.
        app.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit()
                .putBoolean("Initialized", true).putString("CDate", "01-Jan-2020").commit();
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void otherServerVersionAsksForUpdate() {
        // getAndroidVersion now reports a version that differs from VERSION, so the splash must
        // show the update dialog and start no other activity.
        server.androidVersion = "2.0";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitForDialog("UPDATE NEEDED");
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void locationOffStartsSettingsResolution() {
        // With location off, the settings check fails with a resolvable error. The splash must
        // start its resolution with request code 999 before it sends any request, so the server's
        // request log stays empty.
        setLocation(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil("settings resolution", () -> shadowOf(splash).getLastIntentSenderRequest() != null);
        assertEquals(999, shadowOf(splash).getLastIntentSenderRequest().requestCode);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverFailureShowsTimeout() {
        // With failing set, the server answers 500 to every action, and the splash must turn that
        // into the TIMEOUT dialog.
        server.failing = true;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForDialog("TIMEOUT");
    }

    @Test
    public void notificationLaunchMarksRequestSeen() throws Exception {
        // The server stores the startActivity header of updateNotificationSeenTime, so the
        // REQUESTID extra must reach the server as that header once the splash has moved on.
        Intent intent = new Intent(app, SplashScreenActivity.class).putExtra("FROMPAGE", "NOTIFICATION").putExtra("REQUESTID", "REQ-77");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        assertNotNull(waitForStarted(splash));
        assertTrue(server.seenRequestIds.contains("REQ-77"));
    }
}
