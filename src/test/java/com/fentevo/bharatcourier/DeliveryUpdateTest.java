/*
 * Tests the AWB lookup screen, the delivery form it opens, and the scanner's zoom.
 * DeliveryUpdateActivity is built on its own; text typed into txtAwbNo leads to a GetAwbInfoOnScan
 * answer that fills the detail labels. DeliveryFormActivity is built straight from an intent
 * carrying awbNo. Its save action checks the spinners and fields, posts UpdatePod and reports the
 * result in a STATUS dialog. Tests that upload call login first, and the server object's request
 * list and accepted pods are read back to check what was sent.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentevo.bharatcourier.Activities.CustomScannerActivity;
import com.fentevo.bharatcourier.Activities.DeliveryFormActivity;
import com.fentevo.bharatcourier.Activities.DeliveryUpdateActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerDelete;
import com.fentevo.bharatcourier.standin.StandInServer;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DeliveryUpdateTest extends AppTestCase {

    /**
     * Reads the shown text of a TextView on any of these screens.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the AWB and waits until the app has handled the server's answer. */
    private void typeAwb(DeliveryUpdateActivity screen, String awb) {
        // Takes the finished-answer count before changing the text and then waits for it to grow.
        // When tests type two AWBs in a row, each wait therefore ends on its own answer rather
        // than on an earlier one.
        int answers = finished("GetAwbInfoOnScan");
        ((EditText) screen.findViewById(R.id.txtAwbNo)).setText(awb);
        waitUntil("the AWB info answer", () -> finished("GetAwbInfoOnScan") > answers);
    }

    private DeliveryFormActivity openForm(String awb) {
        // Uses the same awbNo extra that the lookup screen's Update button puts on its intent.
        Intent intent = new Intent(app, DeliveryFormActivity.class).putExtra("awbNo", awb);
        return Robolectric.buildActivity(DeliveryFormActivity.class, intent).setup().get();
    }

    /**
     * After setting the position, waits until the spinner reports it, so the form's reaction to
     * the change has happened before the test reads views or saves.
     */
    private static void select(Activity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        waitUntil("selection", () -> ((Spinner) form.findViewById(spinner)).getSelectedItemPosition() == position);
    }

    /**
     * Calls the form's menu handler directly with a menu item that has the action_save id.
     */
    private static void save(DeliveryFormActivity form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }

    /**
     * A known AWB fills the consignor, consignee, quantity, charge weight, payment type and amount
     * labels. Update then starts the form with that AWB and finishes the lookup screen.
     */
    @Test
    public void knownAwbFillsDetailsAndUpdateOpensFormWithIt() {
        DeliveryUpdateActivity screen = Robolectric.buildActivity(DeliveryUpdateActivity.class).setup().get();
        typeAwb(screen, "AWB1001");
        assertEquals("Consignor : Acme Traders", text(screen, R.id.txtConsignor));
        assertEquals("Consignee : Anita Desai", text(screen, R.id.txtConsignee));
        assertEquals("Qty : 2", text(screen, R.id.txtQuantity));
        assertEquals("Charge Weight : 4.0", text(screen, R.id.txtChargeWeight));
        assertEquals("Payment Type : COD", text(screen, R.id.txtPaymentType));
        assertEquals("Amount : 1500", text(screen, R.id.txtAmount));

        screen.findViewById(R.id.btnUpdate).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeliveryFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AWB1001", next.getStringExtra("awbNo"));
        assertTrue(screen.isFinishing());
    }

    /**
     * The scan button starts CustomScannerActivity for a result with the ZXing scan action.
     * Returning a RESULT extra writes it into txtAwbNo, and that text alone leads to the lookup,
     * so AWB1002's consignee appears without typing.
     */
    @Test
    public void scanButtonStartsScannerAndItsResultFillsAwb() {
        DeliveryUpdateActivity screen = Robolectric.buildActivity(DeliveryUpdateActivity.class).setup().get();
        screen.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(Intents.Scan.ACTION, scan.getAction());

        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "AWB1002"));
        assertEquals("AWB1002", text(screen, R.id.txtAwbNo));
        waitUntil("the scanned AWB's details", () -> text(screen, R.id.txtConsignee).equals("Consignee : Vikram Singh"));
    }

    /**
     * With an empty field, Update only toasts. After a known AWB, an unknown one sets the labels
     * back to their bare prefixes, so earlier details are not left on screen. Update then refuses
     * with a toast, starts nothing and keeps the screen open.
     */
    @Test
    public void updateWithEmptyOrUnknownAwbToastsAndStays() {
        DeliveryUpdateActivity screen = Robolectric.buildActivity(DeliveryUpdateActivity.class).setup().get();
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Awb No. cannot be empty.", ShadowToast.getTextOfLatestToast());

        typeAwb(screen, "AWB1001");
        typeAwb(screen, "AWB10019");
        assertEquals("Consignor : ", text(screen, R.id.txtConsignor));
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please enter a valid Awb No.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /**
     * The form opens with DELIVERED and SELF preselected. After a successful upload, the positive
     * button on STATUS closes the form.
     */
    @Test
    public void deliveredWithRelationUploadsAndStatusClosesForm() throws Exception {
        login();
        DeliveryFormActivity form = openForm("AWB1001");
        assertEquals("AWB1001", text(form, R.id.txtEnAwbno));
        assertEquals("DELIVERED", ((Spinner) form.findViewById(R.id.spnEnDeStatus)).getSelectedItem());
        assertEquals("SELF", ((Spinner) form.findViewById(R.id.spnEnRcRelation)).getSelectedItem());
        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Anita Desai");
        ((EditText) form.findViewById(R.id.txtEnRcPhone)).setText("9876500001");

        save(form);
        press(waitForDialog("STATUS"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        Map<String, String> pod = server.pods.get("AWB1001");
        assertEquals("DELIVERED", pod.get("PacketStatus"));
        assertEquals("Anita Desai", pod.get("RcName"));
        assertEquals("SELF", pod.get("RcRelation"));
        assertEquals("9876500001", pod.get("RcPhone"));
        // A delivered upload sends an empty NDRReason, and CreatedBy holds the agent code from
        // login.
        assertEquals("", pod.get("NDRReason"));
        assertEquals(StandInServer.ECODE, pod.get("CreatedBy"));
    }

    /**
     * Shows which field each validation message belongs to; neither failing save posts UpdatePod.
     */
    @Test
    public void deliveredNeedsAwbAndRelation() throws Exception {
        login();
        DeliveryFormActivity form = openForm("AWB1001");
        // Position 0 of the relation spinner counts as no relation chosen.
        select(form, R.id.spnEnRcRelation, 0);
        save(form);
        assertEquals("Please select Rc Relation.", ShadowToast.getTextOfLatestToast());

        // Position 2 is a valid relation, so the emptied AWB field is the check that fails on this
        // save.
        select(form, R.id.spnEnRcRelation, 2);
        ((EditText) form.findViewById(R.id.txtEnAwbno)).setText("");
        save(form);
        assertEquals("Please enter Awb No.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("POST UpdatePod"));
    }

    /**
     * Emptying RcRelationMaster leaves the relation spinner without rows, and save answers with a
     * toast instead of failing.
     */
    @Test
    public void formWithoutRelationOrStatusRowsAsksInsteadOfCrashing() throws Exception {
        login();
        new DatabaseHandlerDelete(app).deleteAnyTableData("RcRelationMaster");
        save(openForm("AWB1001"));
        assertEquals("Please select Rc Relation.", ShadowToast.getTextOfLatestToast());

        // With both masters empty, the status message is shown, so the status check comes before
        // the relation check.
        new DatabaseHandlerDelete(app).deleteAnyTableData("PacketStatusMaster");
        save(openForm("AWB1001"));
        assertEquals("Please select Delivery Status.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("POST UpdatePod"));
    }

    /**
     * Position 1 of the status spinner is RTO, as the uploaded PacketStatus shows. Choosing it
     * hides the receiver-name row and shows the NDR row.
     */
    @Test
    public void notDeliveredWithOtherReasonNeedsRemarksThenUploads() throws Exception {
        login();
        DeliveryFormActivity form = openForm("AWB1003");
        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Meera Iyer");
        select(form, R.id.spnEnDeStatus, 1);
        assertEquals(View.GONE, form.findViewById(R.id.llEnRcname).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.llEnNDR).getVisibility());
        // NDR position 7 is the "Other" reason; it reveals the remarks row, and save then requires
        // remarks.
        select(form, R.id.spnEnNDR, 7);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llEnRemarks).getVisibility());

        save(form);
        assertEquals("Please enter remarks.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("POST UpdatePod"));

        ((EditText) form.findViewById(R.id.txtEnRemarks)).setText("Gate locked");
        save(form);
        press(waitForDialog("STATUS"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        Map<String, String> pod = server.pods.get("AWB1003");
        assertEquals("RTO", pod.get("PacketStatus"));
        assertEquals("Other", pod.get("NDRReason"));
        assertEquals("Gate locked", pod.get("Remarks"));
        // The receiver name typed at the start is sent empty, because the status is not delivered.
        assertEquals("", pod.get("RcName"));
        assertEquals("", pod.get("RcRelation"));
    }

    /**
     * The server refuses an AWB it does not know. STATUS shows the server's message, the positive
     * button leaves the form open with its AWB, and no pod is stored.
     */
    @Test
    public void refusedUploadShowsServerResultAndKeepsForm() throws Exception {
        login();
        DeliveryFormActivity form = openForm("AWB9999");
        save(form);
        AlertDialog status = waitForDialog("STATUS");
        assertEquals("AWB AWB9999 not found.", shadowOf(status).getMessage().toString());
        press(status, AlertDialog.BUTTON_POSITIVE);
        assertFalse(form.isFinishing());
        assertEquals("AWB9999", text(form, R.id.txtEnAwbno));
        assertTrue(server.pods.isEmpty());
    }

    /**
     * After launch() without login, the lookup screen is put offline once it is built.
     */
    @Test
    public void offlineLookupAndUploadOnlyToast() throws Exception {
        launch();
        DeliveryUpdateActivity screen = Robolectric.buildActivity(DeliveryUpdateActivity.class).setup().get();
        // Only the text change follows, so the internet toast comes from the lookup, and the
        // labels stay at their bare prefixes.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.txtAwbNo)).setText("AWB1001");
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Consignor : ", text(screen, R.id.txtConsignor));

        DeliveryFormActivity form = openForm("AWB1001");
        // Clears the earlier toast, so the assertion below can only pass on the toast from this
        // save.
        ShadowToast.reset();
        save(form);
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        // Neither the lookup nor the upload reached the server.
        assertFalse(server.requests.contains("GET GetAwbInfoOnScan"));
        assertFalse(server.requests.contains("POST UpdatePod"));
        assertTrue(server.pods.isEmpty());
    }

    /**
     * The framing rect starts 130 high, and each zoom button moves it by 10 with 130 as the floor:
     * 130, 140, 150, 140, 130, then 130 again. One more zoom-in stores "140" under height in
     * ZoomPreference.
     */
    @Test
    public void zoomGrowsFrameByTenRemembersItAndStopsAt130() {
        ActivityController<CustomScannerActivity> controller = Robolectric.buildActivity(CustomScannerActivity.class).setup();
        CustomScannerActivity scanner = controller.get();
        BarcodeView frame = scanner.findViewById(R.id.zxing_barcode_surface);
        assertEquals(130, frame.getFramingRectSize().height);

        scanner.findViewById(R.id.imgZoomIn).performClick();
        scanner.findViewById(R.id.imgZoomIn).performClick();
        assertEquals(150, frame.getFramingRectSize().height);
        scanner.findViewById(R.id.imgZoomOut).performClick();
        assertEquals(140, frame.getFramingRectSize().height);
        scanner.findViewById(R.id.imgZoomOut).performClick();
        assertEquals(130, frame.getFramingRectSize().height);
        scanner.findViewById(R.id.imgZoomOut).performClick();
        assertEquals(130, frame.getFramingRectSize().height);
        scanner.findViewById(R.id.imgZoomIn).performClick();
        assertEquals("140", app.getSharedPreferences("ZoomPreference", 0).getString("height", null));

        // Takes the scanner fully down, so the new instance can only get 140 from the stored
        // preference.
        controller.pause().stop().destroy();
        CustomScannerActivity again = Robolectric.buildActivity(CustomScannerActivity.class).setup().get();
        assertEquals(140, ((BarcodeView) again.findViewById(R.id.zxing_barcode_surface)).getFramingRectSize().height);
    }
}
