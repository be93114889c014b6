/*
 * Collects a proof-of-delivery entry for one airway bill, saves it to the local database and, when
 * a connection is available, posts it to a web service. The status, relation, remarks and payment
 * spinners are filled from local database lists, and the first status position switches the form
 * between a receiver-and-signature layout and a remarks-only layout. The signature comes back from
 * SignatureActivity and the photo from a camera app, both through onActivityResult, which stores
 * them in bitmapSignature and bitmapPhoto for the save and upload steps to read. Saving runs
 * SavePodEntry on an AsyncTask, which posts UploadonLive to a main-thread handler; the Volley
 * response then marks the row, refreshes the delivered or RTO list and raises a notification. The
 * class also holds a video-capture path and a screen recorder built on MediaProjection, a
 * MediaRecorder and a VirtualDisplay.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.BitmapFactoryClass;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.CommonClasses.ImageCaptureClass;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Fragments.DeliveredListFragment;
import com.fentevo.bharatcourier.Fragments.RTOFragment;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.Models.RcRemarks;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EntryFormActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Used as the log tag and as the tag of the Volley upload request in the shared request queue.
     */
    public static final String TAG = EntryFormActivity.class.getSimpleName();

    /**
     * Row containers whose visibility the delivery-status and relation listeners switch to match
     * the selected status.
     */
    LinearLayout tvEnAwbno, tvEnConsignee, tvspnEnDeStatus, tvspnEnRcRelation, tvEnRcname, tvEnRcPhone, tvspnEnPaymenttype, tvEnCodAmount, tvEnRecivedAmount, tvspnEnIdProof, tvEnIdproofNo, tvEnRemarks, tvspnEnRcremarks, tvEnNegativeRemarks, linearlayoutImage, linearlayoutSignature;
    EditText txtAwbno, txtConsignee, txtRcname, txtRcPhone, txtCodAmount, txtRecivedAmount, txtIdproofNo, txtRemarks, txtNegativeRemarks;

    Spinner spnDeStatus, spnRcRelation, spnPaymenttype, spnIdProof, spnRcremarks;
    /**
     * Display strings taken from the model lists below, one per row in the same order; these back
     * the spinner adapters.
     */
    List<String> packetStatus, relation, remarks, paymentMode, listIDProofType;

    ImageView imgPhoto, imgSignature;
    Button btnPhoto, btnSignature;
    ProgressDialog progressDialog;
    Context context;
    ConnectionDetector cd;
    /**
     * Incremented once for each upload the server accepts, and shown in the notification text; it
     * starts at zero for every new instance of the activity.
     */
    int updatedPackets = 0;
    AlertDialogManager alertDialog;
    DatabaseHandlerSelect dbselect;
    DatabaseHandlerUpdate dbUpdate;
    List<PacketStatusMaster> packetStatusList;
    List<RcRelation> relationList;
    List<RcRemarks> remarksList;
    List<PaymentModeInfo> paymentModeList;
    Button btn_record_pod_show;

    /**
     * Static, so the values from the latest opened form are shared by every instance; the static
     * getOutputMediaFile reads AwbNo to name the video file.
     */
    static String AwbNo, Consignee, RunsheetNo, amount, paymentmode;

    //capture image
    Bitmap bitmapPhoto, bitmapSignature;
    /**
     * The request codes 1, 100, 99 and 1000 must stay distinct, because onActivityResult picks its
     * branch by comparing against each one in turn.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * uriFile is the FileProvider content URI the camera writes to. It is kept in the saved
     * instance state so the photo can still be found if the activity is recreated while the camera
     * app is open.
     */
    Uri fileUri, uriFile;
    /**
     * Set after a photo is captured: the file path, and the Base64 text of an upload-sized decode
     * of that file.
     */
    String picturePath, bitmapBase64 = "";
    String imageNaam = "";
    private static final int REQUEST_CODE = 1000;
    /**
     * The virtual display and the recorder's video size both use 720x1280, because the recorder's
     * input surface is the virtual display's target.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;
    MediaProjectionManager mProjectionManager;
    MediaProjection mMediaProjection;
    VirtualDisplay mVirtualDisplay;

    //record
    static int MEDIA_TYPE_VIDEO = 34;
    /**
     * Set to true by SavePodEntry only after both database updates report changed rows.
     * onPostExecute shows the success dialog only while it is true.
     */
    boolean flag = false;
    MediaProjectionCallback mMediaProjectionCallback;
    MediaRecorder mMediaRecorder;
    int mScreenDensity;

    /**
     * Maps the display rotation to the orientation hint given to the recorder. For example,
     * ROTATION_0 gives 90 and ROTATION_90 gives 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    final int VIDEO_REQUEST_CODE = 99;

    String latitude = "", longitude = "";

    /**
     * SavePodEntry and ValidateEntryForm run inside doInBackground, so their toasts and the upload
     * are posted to this main-looper handler to run on the UI thread.
     */
    Handler hand = new Handler(Looper.getMainLooper());
    SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_form);

        // A separate update helper used for the POD detail row, the delivery status and the
        // post-upload marking.
        dbUpdate = new DatabaseHandlerUpdate(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle("App Version: " + SharedPreferenceManager.getAndroidVersion(this));
        }

        // The screen density is read once here and passed to the virtual display so the mirrored
        // frames use the device's dpi.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        // One recorder is created for each activity instance; initRecorder configures it, and
        // onDestroy releases it.
        mMediaRecorder = new MediaRecorder();
        mProjectionManager = (MediaProjectionManager) getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);

        // The stamp view's holder is fixed at 800x480, and this activity is registered as its
        // callback; the three callback methods below do nothing.
        SurfaceView surfaceView = new DateStampView(this);
        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.setFixedSize(800, 480);
        surfaceHolder.addCallback(this);

        alertDialog = new AlertDialogManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);

        cd = new ConnectionDetector(this);

        // Kept for getOutputMediaFileUri, which needs a Context for FileProvider.
        context = this;

        packetStatusList = new ArrayList<>();
        packetStatus = new ArrayList<>();
        relationList = new ArrayList<>();
        relation = new ArrayList<>();
        remarksList = new ArrayList<>();
        remarks = new ArrayList<>();
        paymentModeList = new ArrayList<>();
        paymentMode = new ArrayList<>();
        listIDProofType = new ArrayList<>();

        // The ID proof choices are fixed here rather than loaded from the database.
        listIDProofType.add("Voter ID");
        listIDProofType.add("Driving License");
        listIDProofType.add("Pan Card");
        listIDProofType.add("Adhar Card");
        listIDProofType.add("Other");

        btn_record_pod_show = findViewById(R.id.btn_record_pod_show);

        tvEnAwbno = findViewById(R.id.tvEnAwbno);
        tvEnConsignee = findViewById(R.id.tvEnConsignee);
        tvspnEnDeStatus = findViewById(R.id.tvspnEnDeStatus);
        tvspnEnRcRelation = findViewById(R.id.tvspnEnRcRelation);
        tvEnRcname = findViewById(R.id.tvEnRcname);
        tvEnRcPhone = findViewById(R.id.tvEnRcPhone);
        tvspnEnPaymenttype = findViewById(R.id.tvspnEnPaymenttype);
        tvEnCodAmount = findViewById(R.id.tvEnCodAmount);
        tvEnRecivedAmount = findViewById(R.id.tvEnRecivedAmount);
        tvspnEnIdProof = findViewById(R.id.tvspnEnIdProof);
        tvEnIdproofNo = findViewById(R.id.tvEnIdproofNo);
        tvEnRemarks = findViewById(R.id.tvEnRemarks);
        tvspnEnRcremarks = findViewById(R.id.tvspnEnRcremarks);
        tvEnNegativeRemarks = findViewById(R.id.tvEnNegativeRemarks);
        linearlayoutImage = findViewById(R.id.linearlayoutImage);
        linearlayoutSignature = findViewById(R.id.linearlayoutSignature);

        txtAwbno = findViewById(R.id.txtEnAwbno);
        txtConsignee = findViewById(R.id.txtEnConsignee);
        txtRcname = findViewById(R.id.txtEnRcname);
        txtRcPhone = findViewById(R.id.txtEnRcPhone);
        txtCodAmount = findViewById(R.id.txtEnCodAmount);
        txtRecivedAmount = findViewById(R.id.txtEnRecivedAmount);
        txtIdproofNo = findViewById(R.id.txtEnIdproofNo);
        txtRemarks = findViewById(R.id.txtEnRemarks);
        txtNegativeRemarks = findViewById(R.id.txtEnNegativeRemarks);

        spnDeStatus = findViewById(R.id.spnEnDeStatus);
        spnRcRelation = findViewById(R.id.spnEnRcRelation);
        spnPaymenttype = findViewById(R.id.spnEnPaymenttype);
        spnIdProof = findViewById(R.id.spnEnIdProof);
        spnRcremarks = findViewById(R.id.spnEnRcremarks);

        imgPhoto = findViewById(R.id.imgEnPhoto);
        imgSignature = findViewById(R.id.imgEnSignature);

        btnSignature = findViewById(R.id.btnSignature);
        btnPhoto = findViewById(R.id.btnEnImage);

        txtCodAmount.setTextColor(Color.BLACK);
        txtAwbno.setTextColor(Color.BLACK);
        txtConsignee.setTextColor(Color.BLACK);

        btnSignature.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btn_record_pod_show.setOnClickListener(this);

        // The extras are copied into the static fields. A COD amount equal to "0", ignoring case,
        // is shown as "0"; any other value is shown as received.
        if(getIntent()!=null) {
            AwbNo = getIntent().getStringExtra("keyAwbno");
            Consignee = getIntent().getStringExtra("keyConsignee");
            amount = getIntent().getStringExtra("keyAmount");
            RunsheetNo = getIntent().getStringExtra("keyRunsheetNo");
            paymentmode = getIntent().getStringExtra("keyPaymentType");

            txtAwbno.setText(AwbNo);
            txtConsignee.setText(Consignee);

            if (!amount.equalsIgnoreCase("0"))
                txtCodAmount.setText(amount);
            else
                txtCodAmount.setText("0");
        }

        dbselect = new DatabaseHandlerSelect(this);

        // The four option lists come from the local database; each spinner below gets an adapter
        // only when its list is non-empty.
        packetStatusList = dbselect.getDeliveryStatusList();
        relationList = dbselect.getRcRelationList();
        remarksList = dbselect.getRcRemarksList();
        paymentModeList = dbselect.getPaymentTypeList();

        packetStatus.clear();
        if (packetStatusList.size() > 0) {
            for (int i = 0; i < packetStatusList.size(); i++) {
                String de_status = packetStatusList.get(i).PACKETSTATUS;
                packetStatus.add(de_status);
            }
            ArrayAdapter<String> deliverAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packetStatus);
            spnDeStatus.setAdapter(deliverAdapter);
        }

        if (relationList.size() > 0) {
            for (int i = 0; i < relationList.size(); i++) {
                String relations = relationList.get(i).RCRELATIONNAME;
                relation.add(relations);
            }

            ArrayAdapter<String> relationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, relation);
            spnRcRelation.setAdapter(relationAdapter);
        }

        // Position 0 is the status that needs receiver details: relation, name, phone, amounts, ID
        // proof, remarks and the signature show, and the negative-remarks rows hide. Any other
        // position reverses this. SavePodEntry and ValidateEntryForm use the same position-0 test,
        // and the payment-type row stays hidden in both cases.
        spnDeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnDeStatus.getSelectedItemPosition() == 0) {
                    tvEnNegativeRemarks.setVisibility(View.GONE);
                    tvspnEnRcremarks.setVisibility(View.GONE);

                    tvspnEnRcRelation.setVisibility(View.VISIBLE);
                    tvEnRcname.setVisibility(View.VISIBLE);
                    tvEnRcPhone.setVisibility(View.VISIBLE);

                    tvspnEnPaymenttype.setVisibility(View.GONE);

                    tvEnCodAmount.setVisibility(View.VISIBLE);
                    tvEnRecivedAmount.setVisibility(View.VISIBLE);
                    tvspnEnIdProof.setVisibility(View.VISIBLE);
                    tvEnIdproofNo.setVisibility(View.VISIBLE);
                    tvEnRemarks.setVisibility(View.VISIBLE);
                    linearlayoutSignature.setVisibility(View.VISIBLE);

                } else {
                    tvspnEnRcRelation.setVisibility(View.GONE);
                    tvEnRcname.setVisibility(View.GONE);
                    tvEnRcPhone.setVisibility(View.GONE);
                    tvspnEnPaymenttype.setVisibility(View.GONE);
                    tvEnCodAmount.setVisibility(View.GONE);
                    tvEnRecivedAmount.setVisibility(View.GONE);
                    tvspnEnIdProof.setVisibility(View.GONE);
                    tvEnIdproofNo.setVisibility(View.GONE);
                    tvEnRemarks.setVisibility(View.GONE);
                    linearlayoutSignature.setVisibility(View.GONE);

                    tvEnNegativeRemarks.setVisibility(View.VISIBLE);
                    tvspnEnRcremarks.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnRcRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing SELF, in any case, hides the receiver name and clears it, so a name
                // typed earlier is not saved or uploaded with a SELF relation.
                if (spnRcRelation.getSelectedItem().toString().equalsIgnoreCase("SELF")) {
                    tvEnRcname.setVisibility(View.GONE);
                    txtRcname.setVisibility(View.GONE);
                    txtRcname.setText("");
                } else {
                    tvEnRcname.setVisibility(View.VISIBLE);
                    txtRcname.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (remarksList.size() > 0) {
            for (int i = 0; i < remarksList.size(); i++) {
                String remark = remarksList.get(i).RCREMARKS;
                remarks.add(remark);
            }
            ArrayAdapter<String> remarksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, remarks);
            spnRcremarks.setAdapter(remarksAdapter);
        }

        if (paymentModeList.size() > 0) {
            for (int i = 0; i < paymentModeList.size(); i++) {
                String paymentModeType = paymentModeList.get(i).PAYMENTMODENAME;
                paymentMode.add(paymentModeType);
            }

            ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paymentMode);
            spnPaymenttype.setAdapter(paymentTypeAdapter);
        }

        ArrayAdapter<String> idProofAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listIDProofType);
        spnIdProof.setAdapter(idProofAdapter);
    }

    @Override
    public void onClick(View v) {
        // The signature screen is started directly. The photo and video actions go through the
        // generated dispatcher, which checks camera and storage permissions before calling
        // captureImage or dispatchTakeVideoIntent.
        switch (v.getId()) {
            case R.id.btnSignature:
                startActivityForResult(new Intent(this, SignatureActivity.class), SIGNATURE_ACTIVITY);
                break;

            case R.id.btnEnImage:
                EntryFormActivityPermissionsDispatcher.captureImageWithCheck(EntryFormActivity.this);
                break;

            case R.id.btn_record_pod_show:
                EntryFormActivityPermissionsDispatcher.dispatchTakeVideoIntentWithCheck(EntryFormActivity.this);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                // Each tap on save starts a new background task that shows the progress dialog,
                // runs SavePodEntry and then checks flag.
                new MyAsyncTaskToSaveData().execute();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the AsyncTask's background thread. For status position 0 the form must pass
     * ValidateEntryForm, and every field plus the photo and signature is saved. For any other
     * status no validation runs, and only the remarks, the negative remarks and the photo are
     * saved. In both paths the POD detail row must update before the delivery status is updated,
     * and only when both report changed rows is flag set and the upload posted.
     */
    public void SavePodEntry() {
        if (spnDeStatus.getSelectedItemPosition() == 0) {
            if (ValidateEntryForm()) {

                EntryFormModel mData = new EntryFormModel();
                mData.AwbNo = txtAwbno.getText().toString();
                mData.Consignee = txtConsignee.getText().toString();
                mData.DeliveryStatus = spnDeStatus.getSelectedItem().toString();
                mData.RcRelation = spnRcRelation.getSelectedItem().toString();
                mData.RcName = txtRcname.getText().toString();
                mData.RcPhone = txtRcPhone.getText().toString();
                mData.PaymentType = spnPaymenttype.getSelectedItem().toString();
                mData.Amount = txtCodAmount.getText().toString();
                mData.ReceivedAmount = txtRecivedAmount.getText().toString();
                mData.IdProof = spnIdProof.getSelectedItem().toString();
                mData.IdProofNo = txtIdproofNo.getText().toString();
                mData.Remarks = txtRemarks.getText().toString();
                mData.NegativeRemarks = txtNegativeRemarks.getText().toString();
                // An empty string stands for "no image" in the saved model when no photo or
                // signature was taken.
                if (bitmapPhoto != null) {
                    mData.Image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
                } else {
                    mData.Image = "";
                }
                if (bitmapSignature != null) {
                    mData.Signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
                } else {
                    mData.Signature = "";
                }

                // The "Error in filling form" toast appears only on this path, when the detail
                // update changes no rows; a failed status update shows no message.
                if (dbUpdate.updatePODDetailTable(mData) > 0) {
                    long j = dbUpdate.upDatePodDeliveryStatus(txtAwbno.getText().toString(), spnDeStatus.getSelectedItem().toString());

                    if (j > 0) {
                        flag = true;

                        // The upload is posted to the main thread because UploadonLive reads the
                        // views and its response shows toasts. Offline saves only get a toast;
                        // nothing here retries the upload later.
                        if (cd.isConnectingToInternet()) {
                            hand.post(new Runnable() {
                                @Override
                                public void run() {
                                    UploadonLive();
                                }
                            });
                        } else {
                            hand.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EntryFormActivity.this, "Internet connection Unavailable, Please Update Later", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EntryFormActivity.this, "Error in filling form", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            // The non-delivery path skips ValidateEntryForm, so it saves even without a signature
            // or receiver name.
            EntryFormModel mData = new EntryFormModel();
            mData.AwbNo = txtAwbno.getText().toString();
            mData.Consignee = txtConsignee.getText().toString();
            mData.DeliveryStatus = spnDeStatus.getSelectedItem().toString();
            // The remarks spinner may have no adapter when the remarks list was empty, so a null
            // selection is saved as an empty string.
            mData.RcRemark = spnRcremarks.getSelectedItem() == null ? "" : spnRcremarks.getSelectedItem().toString();
            mData.NegativeRemarks = txtNegativeRemarks.getText().toString();

            if (bitmapPhoto != null) {
                mData.Image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
            } else {
                mData.Image = "";
            }
            long i = dbUpdate.updatePODDetailTable(mData);
            if (i > 0) {
                long j = dbUpdate.upDatePodDeliveryStatus(txtAwbno.getText().toString(), spnDeStatus.getSelectedItem().toString());
                if (j > 0) {
                    flag = true;
                    if (cd.isConnectingToInternet()) {
                        hand.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadonLive();
                            }
                        });
                    } else {
                        hand.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EntryFormActivity.this, "Internet connection Unavailable, Please Update Later", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * initRecorder must prepare the recorder before shareScreen uses its surface. On the first
     * call no projection exists yet, so shareScreen asks the user for capture consent, and
     * recording starts later in onActivityResult under REQUEST_CODE.
     */
    public void onToggleScreenShare() {
        initRecorder();
        shareScreen();
    }

    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void dispatchTakeVideoIntent() {
        // The camera app is told to write to a FileProvider URI for PARCELHUB/<AwbNo>.mp4, so a
        // later recording for the same bill overwrites the earlier file. The intent is launched
        // only if some activity can handle it.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(MEDIA_TYPE_VIDEO));
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, VIDEO_REQUEST_CODE);
        }
    }

    /**
     * Without a projection it only asks for consent and returns. Otherwise it builds the mirror
     * display and starts the already-prepared recorder.
     */
    private void shareScreen() {
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            return;
        }
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    private VirtualDisplay createVirtualDisplay() {
        // Mirrors the screen into the recorder's input surface at 720x1280. It needs a non-null
        // projection and a prepared recorder, because MediaRecorder exposes its input surface only
        // after prepare when the video source is SURFACE.
        return mMediaProjection.createVirtualDisplay("MainActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }


    /**
     * When the projection stops, the recorder is stopped and reset back to its idle state, so
     * initRecorder must run again before any further recording. The projection is cleared before
     * stopScreenSharing runs, which lets destroyMediaProjection skip the stop call and only log.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            Log.v(TAG, "Recording Stopped");
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * MediaRecorder needs this order: source, then output format, then file, size and encoder
     * settings, and prepare last. Only IOException is caught here; other exceptions from the
     * setters reach the caller.
     */
    private void initRecorder() {
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(getFilePath());
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 512 * 1000 gives a video bit rate of 512,000 bits per second, recorded at 30 frames
            // per second.
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(30);
            // The hint is looked up from the current rotation; for example, a display at
            // ROTATION_270 gives 180 degrees.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns <external storage>/Recordings/capture_<timestamp>.mp4, or null with a toast when
     * external storage is not mounted or the folder cannot be made. mkdir creates only the last
     * folder, so the storage root must already exist.
     */
    public String getFilePath() {
        final String directory = Environment.getExternalStorageDirectory() + File.separator + "Recordings";
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "Failed to get External Storage", Toast.LENGTH_SHORT).show();
            return null;
        }
        final File folder = new File(directory);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        final String filePath;
        if (success) {
            String videoName = ("capture_" + getCurSysDate() + ".mp4");
            filePath = directory + File.separator + videoName;
        } else {
            Toast.makeText(this, "Failed to create Recordings directory", Toast.LENGTH_SHORT).show();
            return null;
        }
        return filePath;
    }

    /**
     * Formats the time in the default time zone to the second. Two files named within the same
     * second get the same name, and the later recording would overwrite the earlier one.
     */
    public String getCurSysDate() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
    }

    /**
     * Does nothing when no virtual display was ever created; otherwise it releases the display and
     * then tears down the projection.
     */
    private void stopScreenSharing() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    /**
     * These SurfaceHolder.Callback methods are required by the interface and have no body.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * A SurfaceView whose onDraw strokes the current timestamp in white, antialiased text along a
     * vertical 50-pixel path, offset 10 along the path and 10 across it.
     */
    public class DateStampView extends SurfaceView {
        Paint mPaint;
        Path mTextPath;

        public DateStampView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DateStampView(Context context) {
            super(context);
            init();
        }

        // initialize variables
        private void init() {
            mTextPath = new Path();
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);

            // vertical path the text is drawn along
            mTextPath.moveTo(0, 0);
            mTextPath.lineTo(0, 50);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // draw the current date along the path
            canvas.drawTextOnPath(getCurSysDate(), mTextPath, 10, 10, mPaint);


        }
    }

    /**
     * The callback is unregistered before stop(), so stopping the projection here does not trigger
     * MediaProjectionCallback.onStop and re-enter stopScreenSharing.
     */
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    /**
     * Reads the form as it stands when this runs, not the model saved to the database, and encodes
     * the bitmaps to Base64 again. The code from dbselect.GetEcode() is sent as DeliveryBoy.
     * RcTime is the current time as 24-hour HH:mm; for example, 14:05 rather than 2:05.
     */
    public void UploadonLive() {
        final String Awbno = txtAwbno.getText().toString();
        final String Consignee = txtConsignee.getText().toString();
        final String DeStatus = spnDeStatus.getSelectedItem().toString();
        final String RcRelation = spnRcRelation.getSelectedItem().toString();
        final String Rcname = txtRcname.getText().toString();
        final String RcPhone = txtRcPhone.getText().toString();
        final String PaymentType = spnPaymenttype.getSelectedItem().toString();

        final String Amount = txtCodAmount.getText().toString();
        final String ReceivedAmount = txtRecivedAmount.getText().toString();
        final String IdProof = spnIdProof.getSelectedItem().toString();
        final String IdProofNo = txtIdproofNo.getText().toString();
        final String Remarks = txtRemarks.getText().toString();
        final String RcRemarks = spnRcremarks.getSelectedItem() == null ? "" : spnRcremarks.getSelectedItem().toString();

        String photo, Signature;
        if (bitmapPhoto != null) {
            photo = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
        } else {
            photo = "";
        }
        if (bitmapSignature != null) {
            Signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
        } else {
            Signature = "";
        }

        final String Ecode = dbselect.GetEcode();

        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        final String RcTime = df.format(c);

        final String PodImage = photo;
        final String PodSignature = Signature;

        // The response is parsed as a JSON array, and only its first object is examined. A Status
        // of "1" counts as accepted; any other status only shows the Result text. Parse failures
        // are printed, and an empty or null response is ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cms.parcelhub.example/Api/WebApi_ParcelHubCMS/updatePod", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()){
                    try {
                        JSONArray array = new JSONArray(response);

                        if (array.length()>0){
                            if (array.getJSONObject(0).getString("Status").equalsIgnoreCase("1")){
                                Toast.makeText(EntryFormActivity.this, array.getJSONObject(0).getString("Result"), Toast.LENGTH_SHORT).show();

                                updatedPackets++;
                                // The local row is marked using the AwbNo returned by the server,
                                // not the one in the form.
                                dbUpdate.upDatePodDeliver(array.getJSONObject(0).getString("AwbNo"));
                                if (array.getJSONObject(0).getString("DeliveryStatus").equalsIgnoreCase("Delivered")){
                                    // The fragments are reached through their static instance
                                    // fields and refreshed only if one exists. A DeliveryStatus of
                                    // "Delivered", ignoring case, refreshes the delivered list;
                                    // any other status refreshes the RTO list.
                                    if (DeliveredListFragment.instance != null) {
                                        DeliveredListFragment.instance.toggleList();
                                    }
                                }else{
                                    if (RTOFragment.instance != null) {
                                        RTOFragment.instance.toggleRtoList();
                                    }
                                }
                                Notification();

                            }else{
                                Toast.makeText(EntryFormActivity.this, array.getJSONObject(0).getString("Result"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error shows the VolleyError's text; nothing is retried here.
                Toast.makeText(EntryFormActivity.this, ""+error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("AWBNo", Awbno);
                params.put("Delivery_Status", DeStatus);
                params.put("RCName", Rcname);
                params.put("RcRelation", RcRelation);
                params.put("RcPhoneNo", RcPhone);
                params.put("RcTime", RcTime);
                params.put("Rto_Reason", RcRemarks);

                params.put("DeliveryBoy", Ecode);

                //return image as string
                if (bitmapPhoto != null) {
                    params.put("PodImage", PodImage);
                } else {
                    params.put("PodImage", "");
                }
                if (bitmapSignature != null) {
                    params.put("Signature", PodSignature);
                } else {
                    params.put("Signature", "");
                }

                return params;
            }
        };

        // Queued on the application-wide Volley queue under TAG, so the request can be found or
        // cancelled by that tag.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * The notification id is the current time in whole seconds modulo Integer.MAX_VALUE, so
     * uploads in different seconds post separate notifications. For example, a time of
     * 1,700,000,000 seconds is below 2,147,483,647 and is used as the id unchanged, while two
     * uploads in the same second share an id and the later one replaces the first.
     */
    public void Notification() {
        int m = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_name)
                .setTicker("ParcelHub App")
                .setContentTitle("ParcelHub App")
                .setContentText(updatedPackets + " Packet(s) Updated On Live.")
                .setSound(defaultSoundUri)
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(m, mBuilder.build());
    }

    /**
     * Only the status at position 0 is checked, and any other status returns true. A signature is
     * required, but a photo is not. Failures post a toast to the main thread and return false
     * before anything is saved.
     */
    public boolean ValidateEntryForm() {
        if (spnDeStatus.getSelectedItemPosition() == 0) {
            // For a delivered entry, any relation other than SELF (in any case, as the relation
            // listener hides the name for it) requires a non-blank receiver name.
            if (!spnRcRelation.getSelectedItem().toString().equalsIgnoreCase("SELF")) {
                if (txtRcname.getText().toString().trim().equalsIgnoreCase("")) {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EntryFormActivity.this, "Please Enter RcName.", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            }
            // The signature is required whatever relation was chosen.
            if (bitmapSignature == null) {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EntryFormActivity.this, "Please take All POD pic.", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the progress dialog on the UI thread, saves on a worker thread, then dismisses the
     * dialog. When flag is set, it shows a success dialog whose button opens DeliveryList and
     * finishes this form.
     */
    public class MyAsyncTaskToSaveData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SavePodEntry();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (flag)
                alertDialog.showDialog("STATUS", "The AwbNo has been saved successfully.", false, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(EntryFormActivity.this, DeliveryList.class);
                        startActivity(intent);
                        finish();
                    }
                }, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each form makes its own recorder in onCreate.
        mMediaRecorder.release();
    }

    /**
     * Back simply finishes the activity, with no confirmation and nothing saved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGNATURE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // The signature is kept only when the returned status equals "done", ignoring
                // case. The "draw" bytes are decoded twice: once for the preview and once into
                // bitmapSignature, which is used at save and upload time.
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {

                    ByteArrayInputStream bs = new ByteArrayInputStream(data.getExtras().getByteArray("draw"));
                    imgSignature.setImageBitmap(BitmapFactory.decodeStream(bs));

                    byte[] byteArray = data.getExtras().getByteArray("draw");
                    bitmapSignature = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // If uriFile was not set or restored, the camera's output file cannot be found, so
                // the user is asked to capture again.
                if (uriFile == null) {
                    Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                    return;
                }

                getContentResolver().notifyChange(uriFile, null);
                Uri uri = Uri.parse("file:" + uriFile.getPath());

                try {
                    // Opening and closing the stream checks that the file can be read; an
                    // IOException such as a missing file shows a toast and leaves the previous
                    // photo in place.
                    FileInputStream fileInputStream = new FileInputStream(uri.getPath());
                    fileInputStream.close();
                    // The display bitmap is decoded down to the REQUIRE_WIDTH and REQUIRE_HEIGHT
                    // bounds with rotation applied. The Base64 text is built from a separate
                    // upload-sized decode of the same path.
                    bitmapPhoto = BitmapFactoryClass.decodeSampledBitmapFromResourceRotated(uri.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                    picturePath = uri.getPath();
                    imageNaam = uri.getLastPathSegment();

                    bitmapBase64 = BitmapFactoryClass.ByteToBase64StringConversion(
                            BitmapFactoryClass.decodeSampledBitmapFromResourceForUploadRotated(picturePath));

                    imgPhoto.setImageBitmap(bitmapPhoto);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            // A video result only reads the returned URI; nothing is stored from it.
            if (resultCode == RESULT_OK && data != null) {
                data.getData();
            }
        } else if (requestCode == REQUEST_CODE) {
            // If consent is refused, nothing is recorded. Otherwise the projection is built from
            // the consent result, the stop callback is registered, and the mirror display is
            // created before the recorder starts, which needs initRecorder to have prepared the
            // recorder.
            if (resultCode != RESULT_OK) {
                return;
            }
            mMediaProjectionCallback = new MediaProjectionCallback();
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            mMediaProjection.registerCallback(mMediaProjectionCallback, null);
            mVirtualDisplay = createVirtualDisplay();
            mMediaRecorder.start();
        }
    }

    /**
     * Creating file uri to store video
     */
    private Uri getOutputMediaFileUri(int type) {

        // The authority string must match a FileProvider declared with that authority, and the
        // file must lie under one of its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.fentevo.bharatcourier.fileprovider", getOutputMediaFile(type));
    }

    /**
     * Places the file in the PARCELHUB folder at the external storage root, named after the static
     * AwbNo. It returns null when the folder cannot be created or when the type is not
     * MEDIA_TYPE_VIDEO.
     */
    private static File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory() + "/PARCELHUB");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraVideo",
                        "Failed to create directory MyCameraVideo.");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + AwbNo + ".mp4");

        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uriFile != null) {
            outState.putString("cameraImageUri", uriFile.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI only if it was saved; otherwise uriFile stays null, and the camera
        // branch of onActivityResult asks for a new photo.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            uriFile = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Runs only after the dispatcher confirms the camera and storage permissions, and only when
     * some activity handles ACTION_IMAGE_CAPTURE. It creates the output file, wraps it in a
     * content URI and launches the camera for CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

            File imageFile = null;
            try {
                imageFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception e) {
                e.getMessage();
            }
            // If ImageCaptureClass could not create the file, the camera is not launched.
            if (imageFile == null) {
                Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                return;
            }
            uriFile = FileProvider.getUriForFile(this, "com.fentevo.bharatcourier.fileprovider",
                    imageFile);

            // Read and write access to the URI is granted to every package whose activity can
            // handle the intent, so whichever camera app the user picks can write the photo.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uriFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            // These extras ask for the front camera; whether it is used depends on the camera app
            // that handles the intent.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }


    /**
     * Shown before the system prompt: the positive button lets the dispatcher request the
     * permissions, and the negative button cancels the request.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        Toast.makeText(this, "Camera Permission Required.", Toast.LENGTH_LONG).show();

        alertDialog.showDialog("App Permission", "Camera Permission Required.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        Toast.makeText(this, "Camera Permission Denied.", Toast.LENGTH_LONG).show();
    }

    /**
     * With the permission blocked for good, the dialog's button opens this app's system settings
     * page, where the user can grant it.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        alertDialog.showDialog("App Permission", "Camera Permission Denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        EntryFormActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
