/*
 * Robolectric tests of how delivery entries saved offline are posted to the server's updatePod
 * action. The post is made either from a row button in the Delivered or RTO tab of DeliveryList,
 * or by BackgroundService, which the dashboard starts. saveOffline logs in, lets DeliveryList
 * store the runsheet and writes the entries into the local tables. A test then opens a tab or runs
 * the service, and checks the row text, server.pods, notifications, toasts and the pending list
 * from getPODInsertedResultOnLive. Connectivity is toggled by swapping the active network, and
 * server errors by server.failing.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.DeliveryList;
import com.fentevo.bharatcourier.BackgroundServices.BackgroundService;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UploadTest extends AppTestCase {
    /**
     * Set by saveOffline; the service test reads the service intent that this dashboard started.
     */
    private DashboardActivity dashboard;
    /**
     * Assigned only in saveOffline, so a test must call saveOffline before it uses db.
     */
    private DatabaseHandlerSelect db;
    /**
     * The network that was active on the first setOnline call, kept so that going online again
     * restores it after it was replaced by null.
     */
    private NetworkInfo network;

    @Test
    public void deliveredEntrySavedOfflineUploadsFromItsTab() throws Exception {
        saveOffline("AWB1001", "DELIVERED");
        // Page 1 of the view pager is the Delivered tab with recDeliveredList.
        DeliveryList list = openTab(1);

        assertEquals("IsUpdated On Live : NO", text(list, R.id.recDeliveredList, R.id.txtdeIsUpdatedOnLive));
        // The row must switch from NO to YES only after the server replies, so the test waits for
        // it instead of asserting at once.
        upload(list, R.id.recDeliveredList, R.id.btnDeliverylist);
        waitUntil("the row shown as uploaded",
                () -> "IsUpdated On Live : YES".equals(text(list, R.id.recDeliveredList, R.id.txtdeIsUpdatedOnLive)));
        // server.pods stores the posted form under its AWB, so this reads the status the app
        // actually sent.
        assertEquals("DELIVERED", server.pods.get("AWB1001").get("Delivery_Status"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // One upload must post exactly one notification, whose text counts the packets sent (here
        // 1).
        assertEquals(1, posted.size());
        assertEquals("1 Packet(s) Updated On Live.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second press on an entry already sent must be refused locally with a toast, so the
        // server still counts one updatePod request.
        upload(list, R.id.recDeliveredList, R.id.btnDeliverylist);
        assertEquals("This AwbNo. is already Updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, updatePodRequests());
    }

    @Test
    public void rtoEntrySavedOfflineUploadsAndStaysInRtoTab() throws Exception {
        saveOffline("AWB1002", "RTO");
        // Page 2 is the RTO tab with recRtolist.
        DeliveryList list = openTab(2);

        assertEquals("Awbno : AWB1002", text(list, R.id.recRtolist, R.id.txtRtAwbno));
        assertEquals("IsUpdatedOnLive : NO", text(list, R.id.recRtolist, R.id.txtRtIsUpdatedOnLive));
        upload(list, R.id.recRtolist, R.id.btnRtolist);
        waitUntil("the row shown as uploaded",
                () -> "IsUpdatedOnLive : YES".equals(text(list, R.id.recRtolist, R.id.txtRtIsUpdatedOnLive)));
        // After the upload the same AWB must still head the RTO list, so a sent RTO entry stays in
        // its tab.
        assertEquals("Awbno : AWB1002", text(list, R.id.recRtolist, R.id.txtRtAwbno));
        // Rto_Reason carries the remark that saveOffline gives RTO entries.
        assertEquals("Address not found", server.pods.get("AWB1002").get("Rto_Reason"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void uploadOfflineOrRefusedLeavesEntryPending() throws Exception {
        saveOffline("AWB1001", "DELIVERED");
        DeliveryList list = openTab(1);

        // With no active network the app must refuse before sending: it shows a toast and sends no
        // updatePod request.
        setOnline(false);
        upload(list, R.id.recDeliveredList, R.id.btnDeliverylist);
        assertEquals("Please connect to intenet and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, updatePodRequests());

        setOnline(true);
        // Removing AWB1001's runsheet boxes makes updatePod answer Status 0 with "AWB AWB1001 not
        // found.". The app must show that text and keep the entry pending, so one entry remains.
        server.runsheet.removeIf(box -> "AWB1001".equals(box.get("AwbNo")));
        upload(list, R.id.recDeliveredList, R.id.btnDeliverylist);
        waitUntil("the refusal toast", () -> "AWB AWB1001 not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("IsUpdated On Live : NO", text(list, R.id.recDeliveredList, R.id.txtdeIsUpdatedOnLive));
        assertEquals(1, db.getPODInsertedResultOnLive().size());

        // Now every request gets a 500. The app must show "Please try again.", close its progress
        // dialog and still keep the single pending entry.
        server.failing = true;
        upload(list, R.id.recDeliveredList, R.id.btnDeliverylist);
        waitUntil("the error toast", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, db.getPODInsertedResultOnLive().size());
    }

    @Test
    public void rtoUploadFailureIsReportedAndAReplyAfterLeavingStillNotifies() throws Exception {
        saveOffline("AWB1002", "RTO");
        // The controller is kept so that the activity can be destroyed while the second upload is
        // still waiting for its reply.
        ActivityController<DeliveryList> controller = Robolectric.buildActivity(DeliveryList.class).setup();
        DeliveryList list = controller.get();
        ((ViewPager) list.findViewById(R.id.viewPagerMain)).setCurrentItem(2, false);

        server.failing = true;
        upload(list, R.id.recRtolist, R.id.btnRtolist);
        waitUntil("the error toast", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.failing = false;
        // The second upload succeeds on the server, but the activity is destroyed before the reply
        // is handled.
        row(list, R.id.recRtolist).findViewById(R.id.btnRtolist).performClick();
        controller.pause().stop().destroy();
        // The wait ends once both updatePod requests, the failed one and this one, have finished.
        // Then the entry must no longer be pending and one notification must exist, even though
        // the list is gone.
        waitUntil("the reply to the second upload", () -> finished("updatePod") == 2);
        assertTrue(db.getPODInsertedResultOnLive().isEmpty());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void dashboardStartsServiceThatUploadsEveryPendingEntryAndStops() throws Exception {
        // Arguments come in pairs, so this saves AWB1001 as DELIVERED and AWB1002 as RTO.
        saveOffline("AWB1001", "DELIVERED", "AWB1002", "RTO");
        Intent started = shadowOf(dashboard).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // An empty Awbno asks the service to upload every pending entry, unlike a named AWB.
        assertEquals("", started.getStringExtra("Awbno"));

        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 on the intent the
        // dashboard used.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).get();
        waitUntil("both PODs uploaded and the service stopped", () -> server.pods.containsKey("AWB1001")
                && server.pods.containsKey("AWB1002") && shadowOf(service).isStoppedBySelf());
        // One updatePod request per pending entry, so two here.
        assertEquals(2, updatePodRequests());
        // DeliveryBoy must be the agent code from login, and RcTime must be in HH:mm form, for
        // example 14:05.
        assertEquals(StandInServer.ECODE, server.pods.get("AWB1001").get("DeliveryBoy"));
        assertTrue(server.pods.get("AWB1001").get("RcTime").matches("\\d\\d:\\d\\d"));
        assertEquals("RTO", server.pods.get("AWB1002").get("Delivery_Status"));
        assertTrue(db.getPODInsertedResultOnLive().isEmpty());
    }

    @Test
    public void serviceUploadsOnlyTheNamedAwbAndStopsWhenOfflineOrRefused() throws Exception {
        saveOffline("AWB1001", "DELIVERED", "AWB1002", "RTO");

        setOnline(false);
        // Offline, the service must stop itself without sending anything, even for an empty Awbno.
        assertTrue(shadowOf(runService("")).isStoppedBySelf());
        assertEquals(0, updatePodRequests());

        setOnline(true);
        server.failing = true;
        BackgroundService refused = runService("AWB1002");
        waitUntil("the service stopped after the error", () -> shadowOf(refused).isStoppedBySelf());
        // A failed upload of the named AWB stops the service but leaves both entries pending.
        assertEquals(2, db.getPODInsertedResultOnLive().size());

        server.failing = false;
        // Naming AWB1002 uploads only that entry, so AWB1001 stays pending and never reaches the
        // server.
        BackgroundService named = runService("AWB1002");
        waitUntil("the service stopped", () -> shadowOf(named).isStoppedBySelf());
        assertTrue(server.pods.containsKey("AWB1002"));
        assertFalse(server.pods.containsKey("AWB1001"));
        List<EntryFormModel> pending = db.getPODInsertedResultOnLive();
        assertEquals(1, pending.size());
        assertEquals("AWB1001", pending.get(0).AwbNo);
    }

    /** Logs in, lets the delivery list store the runsheet, then saves entries as the entry form does offline. */
    private void saveOffline(String... awbThenStatus) throws Exception {
        // login() hands back the dashboard, whose delivery-list button opens the DeliveryList that
        // stores the runsheet.
        dashboard = login();
        dashboard.findViewById(R.id.btnDeliveryList).performClick();
        DeliveryList list = open(waitForStarted(dashboard));
        db = new DatabaseHandlerSelect(app);
        // The server's runsheet has four boxes over three AWBs (AWB1001 has two), and the wait
        // ends when three entries are stored.
        waitUntil("the runsheet stored", () -> db.getEntryFormData("").size() == 3);
        DatabaseHandlerUpdate update = new DatabaseHandlerUpdate(app);
        // Entries are read in (AWB, status) pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < awbThenStatus.length; i += 2) {
            EntryFormModel entry = new EntryFormModel();
            entry.AwbNo = awbThenStatus[i];
            entry.DeliveryStatus = awbThenStatus[i + 1];
            entry.RcRelation = "SELF";
            // Only RTO entries get a remark. The upload later sends it as Rto_Reason, while
            // DELIVERED entries have none.
            entry.RcRemark = "RTO".equals(entry.DeliveryStatus) ? "Address not found" : null;
            entry.Image = "";
            entry.Signature = "";
            // Both updates must change at least one row, so each AWB must already be in the stored
            // runsheet.
            assertTrue(update.updatePODDetailTable(entry) > 0);
            assertTrue(update.upDatePodDeliveryStatus(entry.AwbNo, entry.DeliveryStatus) > 0);
        }
        // The list is closed here, so each test opens its own fresh DeliveryList through openTab
        // or buildActivity.
        list.finish();
    }

    private DeliveryList openTab(int page) {
        DeliveryList list = Robolectric.buildActivity(DeliveryList.class).setup().get();
        ((ViewPager) list.findViewById(R.id.viewPagerMain)).setCurrentItem(page, false);
        return list;
    }

    private static View row(DeliveryList list, int recyclerId) {
        RecyclerView recycler = list.findViewById(recyclerId);
        // Only the first row is read, so each tab test saves one entry of that tab's status.
        waitUntil("a row in the list", () -> recycler.getChildCount() > 0);
        return recycler.getChildAt(0);
    }

    private static String text(DeliveryList list, int recyclerId, int viewId) {
        return ((TextView) row(list, recyclerId).findViewById(viewId)).getText().toString();
    }

    private static void upload(DeliveryList list, int recyclerId, int buttonId) {
        row(list, recyclerId).findViewById(buttonId).performClick();
        // Running the main looper's queued work makes the click's immediate effects, such as the
        // offline toast, visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is captured on the first call, so that call must happen while the device is
        // still online.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private BackgroundService runService(String awbNo) {
        // An empty Awbno means every pending entry, and a value limits the run to that AWB; the
        // service returns after onStartCommand.
        Intent intent = new Intent(app, BackgroundService.class).putExtra("Awbno", awbNo);
        return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
    }

    private long updatePodRequests() {
        // The server thread appends to this synchronized list, so the stream must hold the list's
        // lock. Entries look like "POST updatePod", and equalsIgnoreCase also matches other
        // casings of the action.
        synchronized (server.requests) {
            return server.requests.stream().filter("POST updatePod"::equalsIgnoreCase).count();
        }
    }
}
