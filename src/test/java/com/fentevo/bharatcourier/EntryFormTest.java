/*
 * Tests the entry form after reaching it the way a user does: dashboard, delivery list, detail
 * screen, then entry form. Saving writes the result to the local EntryFormModel row and shows a
 * STATUS dialog. When online it also posts updatePod, and a successful upload sets IsUpdatedOnLive
 * and isupdate to "1", shows a toast and posts one notification. Signatures are drawn on a real
 * SignatureActivity whose result is handed back to the form. Photos are written as JPEG into the
 * URI the form gave the camera intent, and tests also cover offline or refused uploads and the
 * camera permission.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.bharatcourier.Activities.DeliveryList;
import com.fentevo.bharatcourier.Activities.DetailActivity;
import com.fentevo.bharatcourier.Activities.EntryFormActivity;
import com.fentevo.bharatcourier.Activities.SignatureActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EntryFormTest extends AppTestCase {
    /**
     * The authority that the capture URIs in the camera and video intents must carry.
     */
    private static final String PROVIDER = "com.fentevo.bharatcourier.fileprovider";

    /**
     * The upload finishes after the dialog appears, so the test waits for the flag before reading
     * the row or the pods.
     */
    @Test
    public void deliveredWithSignatureAndPhotoIsSavedUploadedAndNotified() throws Exception {
        EntryFormActivity form = openEntryForm("AWB1001");
        assertEquals("SELF", spinner(form, R.id.spnEnRcRelation).getSelectedItem());
        sign(form);
        takePhoto(form);
        assertNotNull(((ImageView) form.findViewById(R.id.imgEnPhoto)).getDrawable());

        save(form);
        AlertDialog status = waitForDialog("STATUS");
        waitUntil("the upload", () -> "1".equals(box("AWB1001").IsUpdatedOnLive));

        EntryFormModel row = box("AWB1001");
        assertEquals("DELIVERED", row.DeliveryStatus);
        assertEquals("SELF", row.RcRelation);
        assertFalse(row.Signature.isEmpty());
        assertFalse(row.Image.isEmpty());
        // The isupdate column is read with raw SQL, apart from the model's IsUpdatedOnLive field,
        // and must also be "1".
        assertEquals("1", DatabaseUtils.stringForQuery(new DatabaseHandlerSelect(app).getReadableDatabase(),
                "SELECT isupdate FROM EntryFormModel WHERE AwbNo = 'AWB1001'", null));
        Map<String, String> pod = server.pods.get("AWB1001");
        assertEquals("DELIVERED", pod.get("Delivery_Status"));
        assertEquals("SELF", pod.get("RcRelation"));
        assertEquals(StandInServer.ECODE, pod.get("DeliveryBoy"));
        // The signature and image are uploaded as the same strings stored in the local row.
        assertEquals(row.Signature, pod.get("Signature"));
        assertEquals(row.Image, pod.get("PodImage"));
        assertEquals("POD updated for AWB AWB1001.", ShadowToast.getTextOfLatestToast());
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("1 Packet(s) Updated On Live.", shadowOf(posted.get(0)).getContentText());

        // Only pressing the positive button returns to DeliveryList and finishes the form.
        press(status, AlertDialog.BUTTON_POSITIVE);
        assertEquals(DeliveryList.class.getName(), waitForStarted(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    /**
     * Renaming the first relation row to "Self" still makes it the default selection, and a
     * delivered save goes through with it. No photo is taken and the remark master is empty, yet
     * the save still uploads with an empty Rto_Reason.
     */
    @Test
    public void deliveredToSelfInAnyCaseWithNoRemarkRowsIsSavedAndUploaded() throws Exception {
        server.masters.get("RCRelationTable").get(0).put("RcRelationName", "Self");
        server.masters.get("RCRemarksTable").clear();
        EntryFormActivity form = openEntryForm("AWB1001");
        assertEquals("Self", spinner(form, R.id.spnEnRcRelation).getSelectedItem());
        sign(form);

        save(form);
        waitForDialog("STATUS");
        waitUntil("the upload", () -> "1".equals(box("AWB1001").IsUpdatedOnLive));
        assertEquals("Self", server.pods.get("AWB1001").get("RcRelation"));
        assertEquals("", server.pods.get("AWB1001").get("Rto_Reason"));
    }

    @Test
    public void deliveredNeedsReceiverNameForOthersAndASignature() throws Exception {
        EntryFormActivity form = openEntryForm("AWB1001");
        // Relation position 1 is not self, so the receiver-name label appears. Idling the main
        // looper runs the spinner's selection handling first.
        spinner(form, R.id.spnEnRcRelation).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvEnRcname).getVisibility());
        save(form);
        waitUntil("name toast", () -> "Please Enter RcName.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Rahul Desai");
        // The pad is drawn on and then cleared, so its save refuses with a toast and stays open.
        // Cancel returns RESULT_CANCELED, which is handed back to the form, so the form gets no
        // signature.
        SignatureActivity pad = pad(form);
        draw(pad);
        pad.findViewById(R.id.btnSignClear).performClick();
        pad.findViewById(R.id.btnSignSave).performClick();
        assertEquals("Please sign first.", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
        pad.findViewById(R.id.btnSignCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        shadowOf(form).receiveResult(pad.getIntent(), Activity.RESULT_CANCELED, shadowOf(pad).getResultIntent());

        save(form);
        // With a name but no signature the save fails with the POD picture message. The stored
        // status stays empty and nothing is uploaded.
        waitUntil("signature toast", () -> "Please take All POD pic.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box("AWB1001").DeliveryStatus);
        assertFalse(server.requests.contains("POST updatePod"));
    }

    /**
     * RTO hides the signature section and shows the remarks spinner. Remark position 1 is stored
     * and sent as "Address not found", and the signature goes up empty.
     */
    @Test
    public void rtoWithRemarkIsSavedAndUploadedWithoutSignature() throws Exception {
        EntryFormActivity form = openEntryForm("AWB1002");
        spinner(form, R.id.spnEnDeStatus).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.linearlayoutSignature).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvspnEnRcremarks).getVisibility());
        spinner(form, R.id.spnEnRcremarks).setSelection(1);
        ((EditText) form.findViewById(R.id.txtEnNegativeRemarks)).setText("Gate locked");
        save(form);
        waitForDialog("STATUS");
        waitUntil("the upload", () -> "1".equals(box("AWB1002").IsUpdatedOnLive));

        EntryFormModel row = box("AWB1002");
        assertEquals("RTO", row.DeliveryStatus);
        assertEquals("Address not found", row.RcRemark);
        assertEquals("Gate locked", row.NegativeRemarks);
        Map<String, String> pod = server.pods.get("AWB1002");
        assertEquals("RTO", pod.get("Delivery_Status"));
        assertEquals("Address not found", pod.get("Rto_Reason"));
        assertEquals("", pod.get("Signature"));
    }

    @Test
    public void entryStaysPendingUploadWhenOfflineOrRefused() throws Exception {
        EntryFormActivity form = openEntryForm("AWB1002");
        spinner(form, R.id.spnEnDeStatus).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline, the save still writes RTO locally and shows STATUS. The internet toast follows
        // after the positive press, and no upload is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save(form);
        press(waitForDialog("STATUS"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Internet connection Unavailable, Please Update Later", ShadowToast.getTextOfLatestToast());
        assertEquals("RTO", box("AWB1002").DeliveryStatus);
        // One row is returned for AWB1002 both after the offline save and after the refusal below,
        // so neither changes what this query returns.
        assertEquals(1, new DatabaseHandlerSelect(app).getPODInsertedResultOnLive("AWB1002").size());
        assertFalse(server.requests.contains("POST updatePod"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Removing AWB1002 from the runsheet makes the server refuse it with a not-found message.
        // No notification is posted, since no upload succeeded.
        server.runsheet.removeIf(r -> "AWB1002".equals(r.get("AwbNo")));
        save(form);
        waitUntil("refusal toast", () -> "AWB AWB1002 not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new DatabaseHandlerSelect(app).getPODInsertedResultOnLive("AWB1002").size());
        assertTrue(notifications().isEmpty());
    }

    /**
     * While CAMERA is denied, the photo button only records a permission request, which
     * Robolectric shows as a started REQUEST_PERMISSIONS activity. Granting it and passing a
     * granted result back makes the form start image capture at once.
     */
    @Test
    public void cameraAsksPermissionThenCapturesToFileProviderAndRecordCapturesVideo() throws Exception {
        EntryFormActivity form = openEntryForm("AWB1001");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btnEnImage).performClick();
        PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(form).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(PROVIDER, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        // Permission is already granted here, so video capture starts right away and also writes
        // through the FileProvider.
        form.findViewById(R.id.btn_record_pod_show).performClick();
        Intent video = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        assertEquals(PROVIDER, ((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    /**
     * Registers a camera activity for both capture actions, so those intents resolve on the shadow
     * package manager. It then logs in and goes through the list and detail screens. The result is
     * the open EntryFormActivity.
     */
    private EntryFormActivity openEntryForm(String awb) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        Activity dashboard = login();
        dashboard.findViewById(R.id.btnDeliveryList).performClick();
        DeliveryList list = open(waitForStarted(dashboard));
        RecyclerView pending = list.findViewById(R.id.recPendingList);
        // row only scans attached children, so this waits until the list has laid out the wanted
        // row, which then receives a real click.
        waitUntil("runsheet row " + awb, () -> row(pending, awb) != null);
        row(pending, awb).performClick();
        DetailActivity detail = open(waitForStarted(list));
        detail.findViewById(R.id.btnDeEntryForm).performClick();
        return open(waitForStarted(detail));
    }

    /**
     * Returns null when no attached child shows the AWB; waitUntil treats that as not ready yet.
     * contentEquals compares against the CharSequence without converting it.
     */
    private static View row(RecyclerView list, String awb) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (("Awbno : " + awb).contentEquals(((TextView) child.findViewById(R.id.txtPeAwbno)).getText())) {
                return child;
            }
        }
        return null;
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks the save item through the activity's own menu handling.
     */
    private static void save(EntryFormActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
    }

    /**
     * Sends one down, move and up stroke across three points, 10 ms apart, to the first child of
     * the signature frame.
     */
    private static void draw(SignatureActivity pad) {
        View view = ((FrameLayout) pad.findViewById(R.id.flSignaturePad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 80, 0));
    }

    /**
     * Builds the pad from the exact intent the form started, so it receives whatever extras the
     * form sent.
     */
    private static SignatureActivity pad(EntryFormActivity form) {
        form.findViewById(R.id.btnSignature).performClick();
        return Robolectric.buildActivity(SignatureActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /**
     * Draws, saves and expects RESULT_OK, then returns the result with the pad's starting intent.
     * The form must then show the signature image.
     */
    private static void sign(EntryFormActivity form) {
        SignatureActivity pad = pad(form);
        draw(pad);
        pad.findViewById(R.id.btnSignSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        shadowOf(form).receiveResult(pad.getIntent(), Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        assertNotNull(((ImageView) form.findViewById(R.id.imgEnSignature)).getDrawable());
    }

    /**
     * Writes a 64x48 JPEG at quality 90 into the form's output URI and returns an empty intent.
     * The form can only get the photo from the URI it supplied.
     */
    private void takePhoto(EntryFormActivity form) throws Exception {
        form.findViewById(R.id.btnEnImage).performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * Returns the first stored box of the AWB.
     */
    private EntryFormModel box(String awb) {
        return new DatabaseHandlerSelect(app).getBagList(awb).get(0);
    }

    /**
     * Lists the notifications posted through the app's NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
