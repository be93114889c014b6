/*
 * Exercises the assigned-pickup list and the pickup booking form. It covers loading cards from the
 * server; the empty, offline and failing states; calling a consignor once the phone permission is
 * granted; opening a filled form from a card; and booking new or already-booked pickups. openList
 * and waitForLoads keep pace with the background loads by comparing finished and queued
 * getPickupInfoOnIEMI requests. waitForCards then waits for the RecyclerView to lay out the
 * expected cards before card() reads them by position. Forms are saved through the menu action,
 * and results are checked against the server's bookedPickups, pickups and request log.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentevo.bharatcourier.Activities.AssignedPickups;
import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.PickupActivity;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PickupsTest extends AppTestCase {

    /**
     * Generic so one helper opens either the list or the form; T is taken from the variable the
     * caller assigns the result to.
     */
    private <T extends Activity> T openFromDashboard(int button) throws Exception {
        DashboardActivity dashboard = login();
        dashboard.findViewById(button).performClick();
        return open(waitForStarted(dashboard));
    }

    private AssignedPickups openList() throws Exception {
        // Returns only after the first pickup load has finished, so the screen's empty or filled
        // state is already settled.
        AssignedPickups screen = openFromDashboard(R.id.btnAssignedPickups);
        waitForLoads();
        return screen;
    }

    private void waitForLoads() {
        // Compares counts for the same request name, so it also covers refreshes that queued
        // further loads; with nothing queued, 0 equals 0 and it holds at once.
        waitUntil("pickup loads", () -> finished("getPickupInfoOnIEMI") == queued("getPickupInfoOnIEMI"));
    }

    private static RecyclerView list(AssignedPickups screen) {
        return screen.findViewById(R.id.rvPickups);
    }

    private static void waitForCards(AssignedPickups screen, int count) {
        // All four conditions are needed: the list must be visible, have an adapter with the right
        // item count and have laid out that many child views, because card() reads children by
        // index.
        waitUntil(count + " pickup cards", () -> list(screen).getVisibility() == View.VISIBLE
                && list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == count
                && list(screen).getChildCount() == count);
    }

    private static View card(AssignedPickups screen, int position, int id) {
        // Position is the index among laid-out child rows, so it matches the pickup order only
        // once all cards are on screen, as waitForCards ensures.
        return list(screen).getChildAt(position).findViewById(id);
    }

    private static void pullToRefresh(AssignedPickups screen) throws Exception {
        // Reads the layout's private mListener through reflection and calls onRefresh directly,
        // the same callback a swipe triggers, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.srlPickups))).onRefresh();
    }

    private static String text(PickupActivity form, int id) {
        View view = form.findViewById(id);
        // Spinners report their selected item's text and other views their displayed text, so one
        // helper reads every form field.
        return view instanceof Spinner ? ((Spinner) view).getSelectedItem().toString() : ((TextView) view).getText().toString();
    }

    private static AlertDialog save(PickupActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        return waitForDialog("Status");
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void listsTheAgentsPickupsAndCallsTheConsignor() throws Exception {
        AssignedPickups screen = openList();
        waitForCards(screen, 2);
        // Denying CALL_PHONE first makes the call button ask for permission instead of dialling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("Pickup Req No : PR-5001", ((TextView) card(screen, 0, R.id.txtPickupReqNo)).getText().toString());
        // Card 1 is the second pickup; each label is a fixed caption followed by the server's
        // value.
        assertEquals("Pickup Address : 14 Lajpat Nagar, New Delhi", ((TextView) card(screen, 1, R.id.txtConsignorAdd)).getText().toString());
        assertEquals("Mobile No : 9811100002", ((TextView) card(screen, 1, R.id.txtMobileNo)).getText().toString());

        card(screen, 1, R.id.btnCall).performClick();
        // Robolectric records the permission request as a started activity with this action; the
        // null that follows shows no call intent was started alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Hands the grant back with the request code the screen asked with, as the system would
        // after the user accepts.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call targets the mobile number of card 1, whose button was pressed.
        assertEquals("tel:9811100002", call.getDataString());
    }

    @Test
    public void noPickupsShowsNoRecordsAndBothRefreshesReload() throws Exception {
        // Keeps a copy of the assigned pickups so they can be put back one at a time after the
        // list is emptied.
        List<Map<String, String>> assigned = List.copyOf(server.pickups);
        server.pickups.clear();
        AssignedPickups screen = openList();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertTrue(ShadowToast.showedToast("No Pickups assigned."));

        // Putting one pickup back and pulling to refresh gives exactly one card and hides the
        // no-records view.
        server.pickups.add(assigned.get(0));
        pullToRefresh(screen);
        waitForLoads();
        waitForCards(screen, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.llNoRecords).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the refresh shows the no-internet view and toast at once, without waiting for
        // loads, since no request is queued.
        pullToRefresh(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoInternet).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals("Please enable internet, then try again.", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        server.pickups.add(assigned.get(1));
        // The no-internet view's own refresh button reloads the list; with the network back and
        // both pickups on the server it shows two cards.
        screen.findViewById(R.id.btnRefresh).performClick();
        waitForLoads();
        waitForCards(screen, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.llNoInternet).getVisibility());

        server.failing = true;
        // A failing request empties the list into the no-records view, but with a retry toast
        // instead of the no-pickups one.
        pullToRefresh(screen);
        waitForLoads();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());

        server.failing = false;
        // With a device id the server returns no pickups for, the screen shows the same no-records
        // view and toast as an empty list.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000001");
        pullToRefresh(screen);
        waitForLoads();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals("No Pickups assigned.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardOpensFilledFormAndSavingRecordsThePickup() throws Exception {
        // Changed before the list loads, so the form's MUMBAI origin can only come from the
        // server's row for PR-5002.
        server.pickups.get(1).put("Origin", "MUMBAI");
        AssignedPickups screen = openList();
        waitForCards(screen, 2);
        card(screen, 1, R.id.btnPickupForm).performClick();
        // The card's button starts the form from the list screen; open() brings up the activity
        // from that started intent.
        PickupActivity form = open(shadowOf(screen).getNextStartedActivity());

        // Uses startsWith because the label may carry more text after the request number.
        assertTrue(text(form, R.id.txtPickupReqNo).startsWith("Pickup Req No : PR-5002"));
        // Field order: client, origin, destination and payment type from the spinners, then AWB,
        // weight, pieces and consignor pin from the text fields.
        assertEquals(Arrays.asList("SHARMA", "MUMBAI", "BANGALORE", "COD", "AWB2002", "1.0", "1", "560001"),
                Arrays.asList(text(form, R.id.spnClient), text(form, R.id.spnOrigin), text(form, R.id.spnDestination),
                        text(form, R.id.spnPaymentType), text(form, R.id.txtPickupAwbNo), text(form, R.id.txtPickupWeight),
                        text(form, R.id.txtPickupPieces), text(form, R.id.txtConsignorPin)));

        AlertDialog dialog = save(form);
        assertEquals("Pickup booked for AWB AWB2002.", message(dialog));
        // The form stays open while the Status dialog is up and finishes only when its positive
        // button is pressed.
        assertFalse(form.isFinishing());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        Map<String, String> booked = server.bookedPickups.get("AWB2002");
        // The booking carries the request number and the form values, plus CreatedBy set to the
        // logged-in employee code.
        assertEquals(Arrays.asList("PR-5002", "SHARMA", "MUMBAI", "BANGALORE", "COD", "1.0", "1", "560001", StandInServer.ECODE),
                Arrays.asList(booked.get("PickupReqNo"), booked.get("Client"), booked.get("Origin"), booked.get("Destination"),
                        booked.get("PaymentType"), booked.get("Weight"), booked.get("Pieces"), booked.get("ConsignorPin"),
                        booked.get("CreatedBy")));
        // Booking also marks the source pickup as PICKED UP in the server's list.
        assertEquals("PICKED UP", server.pickups.get(1).get("PickupStatus"));
    }

    @Test
    public void dashboardFormValidatesThenBooksANewPickup() throws Exception {
        PickupActivity form = openFromDashboard(R.id.btnPickup);
        // A form opened from the dashboard has no pickup request, so its header reads "New
        // Pickup".
        assertEquals("New Pickup", text(form, R.id.txtPickupReqNo));
        int[] fields = {R.id.txtPickupAwbNo, R.id.txtPickupWeight, R.id.txtPickupPieces};
        String[] values = {"AWB3001", "4.25", "3"};
        String[] toasts = {"Please Enter Awb No..!", "Please Enter Weight..!", "Please Enter Pieces..!"};
        // Each save reports the first empty required field, and the loop then fills that field, so
        // the toasts come in the order AWB, weight, pieces.
        for (int i = 0; i < fields.length; i++) {
            shadowOf(form).clickMenuItem(R.id.action_save);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        ((Spinner) form.findViewById(R.id.spnClient)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnDestination)).setSelection(2);
        // Runs pending main-thread work so the spinner selections are applied before the save
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        press(save(form), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        Map<String, String> booked = server.bookedPickups.get("AWB3001");
        // PickupReqNo is empty for a new pickup. Origin DELHI and payment type CASH are the
        // spinners' untouched choices, while SHARMA and BANGALORE come from the selections made
        // above.
        assertEquals(Arrays.asList("", "SHARMA", "DELHI", "BANGALORE", "CASH", "4.25", "3"),
                Arrays.asList(booked.get("PickupReqNo"), booked.get("Client"), booked.get("Origin"),
                        booked.get("Destination"), booked.get("PaymentType"), booked.get("Weight"), booked.get("Pieces")));
        // Only one save was posted, so the three validation failures sent nothing.
        assertEquals(1, server.requests.stream().filter("POST SavePickup"::equals).count());
    }

    @Test
    public void refusalsAndFailuresKeepTheFormOpen() throws Exception {
        // A booking already on the server for AWB3001 turns the form's save into a refusal.
        server.bookedPickups.put("AWB3001", Map.of("AwbNo", "AWB3001"));
        PickupActivity form = openFromDashboard(R.id.btnPickup);
        ((EditText) form.findViewById(R.id.txtPickupAwbNo)).setText("AWB3001");
        ((EditText) form.findViewById(R.id.txtPickupWeight)).setText("1");
        ((EditText) form.findViewById(R.id.txtPickupPieces)).setText("1");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the save only toasts and posts nothing.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        AlertDialog dialog = save(form);
        assertEquals("AWB AWB3001 is already booked.", message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // After a refusal the form stays open so the values can be changed.
        assertFalse(form.isFinishing());

        server.failing = true;
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitUntil("failure toast", () -> ShadowToast.showedToast("Please try again."));
        assertFalse(form.isFinishing());
        // Two posts: the refused save and the failed one; the offline click is not among them.
        assertEquals(2, server.requests.stream().filter("POST SavePickup"::equals).count());
    }
}
