/*
 * Checks the login screen and the dashboard it leads to. It covers which credentials, device ids
 * and network states let an agent in, and what the dashboard labels show. It also covers how
 * logout, master refresh and back navigation each ask through a dialog before changing the local
 * database, stored preferences or the activity. Tests either start from the inherited login() or
 * build LoginActivity directly with Robolectric and drive it through submit(). Local state is read
 * back through DatabaseHandlerSelect and compared with the rows the server holds in its masters
 * map.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.LoginActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginDashboardTest extends AppTestCase {

    @Test
    public void agentLogsInToDashboardShowingNameCodeDateAndVersion() throws Exception {
        DashboardActivity dashboard = login();

        // Each label is a fixed caption followed by the server's employee name, code or version.
        assertEquals("Delivery Boy NAME : " + StandInServer.ENAME, text(dashboard, R.id.txtDriverName));
        assertEquals("Delivery Boy CODE : " + StandInServer.ECODE, text(dashboard, R.id.txtDriverCode));
        // Builds the expected date from the current clock with the dd-MMM-yyyy pattern and English
        // month names, so it matches the label's format.
        assertEquals("TODAY'S DATE : " + new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()),
                text(dashboard, R.id.txtTodayDate));
        assertEquals("App Version :" + StandInServer.VERSION, text(dashboard, R.id.txtVersion));
        // The action bar subtitle carries the employee code alone, without a caption.
        assertEquals(StandInServer.ECODE, dashboard.getSupportActionBar().getSubtitle());
    }

    @Test
    public void wrongPasswordOrUserIdShowsLoginFailedAndClearsPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen shows its own version label, separate from the server version shown
        // later on the dashboard.
        assertEquals("VERSION - 1.0", text(login, R.id.txtVersionName));

        submit(login, StandInServer.ECODE, "wrong");
        // Pressing OK on the failure dialog leaves the user id in place but empties the password
        // field.
        press(waitForDialog("LOGIN FAILED"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(login, R.id.txtPassword));

        // An unknown user id fails the same way and never starts the dashboard.
        submit(login, "E9999", StandInServer.PASSWORD);
        waitForDialog("LOGIN FAILED");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownDeviceShowsAuthenticationErrorAndCloses() {
        // Changes the device id the telephony service reports before the activity is built; the
        // test then expects the server to refuse the login with an Authentication Error.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(login, StandInServer.ECODE, StandInServer.PASSWORD);
        press(waitForDialog("Authentication Error"), AlertDialog.BUTTON_POSITIVE);

        // After the Authentication Error the login screen finishes itself, starts nothing and
        // stores no LoginDetail row.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, new DatabaseHandlerSelect(app).getRecordCount("LoginDetail"));
    }

    @Test
    public void emptyFieldsOnlyToastAndOfflineLoginAsksForInternet() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A missing user id or password is caught before any request: each gives a toast and no
        // dialog at all, not even a progress dialog.
        submit(login, "", StandInServer.PASSWORD);
        assertEquals("Please enter UserID.", ShadowToast.getTextOfLatestToast());
        submit(login, StandInServer.ECODE, "");
        assertEquals("Please enter Password.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Offline, the login shows only the NO INTERNET CONNECTION dialog; exactly one shown
        // dialog means no progress dialog appeared before the connectivity check.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        submit(login, StandInServer.ECODE, StandInServer.PASSWORD);
        waitForDialog("NO INTERNET CONNECTION");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leavingLoginMidRequestDropsItsProgressSoLoginCanBeRetried() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        submit(controller.get(), StandInServer.ECODE, StandInServer.PASSWORD);
        // The latest dialog here is the progress dialog shown while the login request is in
        // flight.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Taking the activity through pause, stop, restart and resume dismisses the progress
        // dialog. A fresh submit then still reaches the dashboard, so the abandoned request does
        // not block a retry.
        controller.pause().stop().restart().resume();
        assertFalse(progress.isShowing());
        submit(controller.get(), StandInServer.ECODE, StandInServer.PASSWORD);
        assertEquals(DashboardActivity.class.getName(), waitForStarted(controller.get()).getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenClearsLoginAndOpensLoginScreen() throws Exception {
        DashboardActivity dashboard = login();
        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);

        // The menu action and the dashboard button both lead to the same Logout confirmation.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        // Declining leaves the LoginDetail row, the shared preferences and the dashboard
        // untouched.
        press(waitForDialog("Logout"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, db.getRecordCount("LoginDetail"));
        assertTrue(SharedPreferenceManager.getSharedPreferenceExistence(app));
        assertFalse(dashboard.isFinishing());

        dashboard.findViewById(R.id.btnLogout).performClick();
        // Confirming deletes the LoginDetail row, removes the shared preferences, starts the login
        // screen and finishes the dashboard.
        press(waitForDialog("Logout"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getRecordCount("LoginDetail"));
        assertFalse(SharedPreferenceManager.getSharedPreferenceExistence(app));
        assertEquals(LoginActivity.class.getName(), waitForStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void refreshMastersAsksThenReplacesThemWithTheServersCurrentRows() throws Exception {
        DashboardActivity dashboard = login();
        // The server now returns one client instead of the two stored at login, so a refresh that
        // merged rather than replaced would leave more than one.
        server.masters.put("ClientMasterTable", rows(Map.of("CCode", "C009", "CName", "Zenith Exports", "Client", "ZENITH")));
        // Removing the row at index 2 leaves two destinations, which the count check below
        // expects.
        server.masters.get("DestinationMasterTable").remove(2);

        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        press(waitForDialog("REFRESH MASTER"), AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The refresh runs behind a progress dialog; waiting for it to close marks the end of the
        // table writes.
        waitUntil("the refresh to finish", () -> !progress.isShowing());

        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);
        assertEquals(1, db.getClientList().size());
        assertEquals("Zenith Exports", db.getClientList().get(0).CNAME);
        assertEquals(2, db.getDestinationList().size());
        // Tables the server did not change come back in full: three payment types, with DELIVERED
        // as the first delivery status.
        assertEquals(3, db.getPaymentTypeList().size());
        assertEquals("DELIVERED", db.getDeliveryStatusList().get(0).PACKETSTATUS);
    }

    @Test
    public void refreshOfflineRefusedOrIncompleteKeepsTheMasters() throws Exception {
        DashboardActivity dashboard = login();
        // An empty client table on the server; the last step shows that such an incomplete reply
        // is not applied.
        server.masters.put("ClientMasterTable", rows());
        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);
        NetworkInfo network = connectivity().getActiveNetworkInfo();

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        press(waitForDialog("REFRESH MASTER"), AlertDialog.BUTTON_POSITIVE);
        // Offline, the confirmation is still asked; then only a toast appears and the two stored
        // clients stay.
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getClientList().size());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        server.failing = true;
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        press(waitForDialog("REFRESH MASTER"), AlertDialog.BUTTON_POSITIVE);
        // A failing server gives a "Try Again" toast after the request, with the clients still in
        // place.
        waitUntil("the error toast", () -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, db.getClientList().size());

        server.failing = false;
        // With the server working but its client table still empty, the changed remarks table is
        // not applied either. The clients stay at 2 and the remarks at 3 instead of the server's
        // single row, so the refresh is dropped as a whole.
        server.masters.put("RCRemarksTable", rows(Map.of("RcRemarksCode", "R09")));
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        press(waitForDialog("REFRESH MASTER"), AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the refresh to end", () -> !progress.isShowing());
        assertEquals(2, db.getClientList().size());
        assertEquals(3, db.getRcRemarksList().size());
    }

    @Test
    public void backOnDashboardAsksBeforeLeaving() throws Exception {
        DashboardActivity dashboard = login();

        dashboard.onBackPressed();
        // Declining the exit confirmation keeps the dashboard open; confirming finishes it.
        press(waitForDialog("Confirm Exit"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        press(waitForDialog("Confirm Exit"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    /**
     * Sets both fields, empty strings included, before clicking login, so each call fully replaces
     * the values from the previous one.
     */
    private static void submit(LoginActivity login, String userId, String password) {
        ((EditText) login.findViewById(R.id.txtUserID)).setText(userId);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies the rows into an ArrayList so the table can be modified, which List.of alone would
     * not allow; with no arguments it gives an empty table.
     */
    @SafeVarargs
    private static List<Map<String, String>> rows(Map<String, String>... rows) {
        return new ArrayList<>(List.of(rows));
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
