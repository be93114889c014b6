/*
 * Collects the outcome of one parcel delivery attempt and posts it as a form to a web API. In
 * onCreate, the status and relation spinners are filled from the local database, and picking
 * Delivered or another status changes which receiver fields or non-delivery fields are shown. The
 * image button goes through the generated permission dispatcher to captureImage, which gives a
 * FileProvider URI to a camera app; the signature button starts SignatureActivity.
 * onActivityResult turns both results into bitmaps kept in fields. The save menu item validates by
 * status and calls updatePOD, which base64-encodes those bitmaps, sends them with the form values
 * through Volley, and closes the screen after a success status.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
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
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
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
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation has the permissions library generate DeliveryFormActivityPermissionsDispatcher,
 * which onClick and onRequestPermissionsResult call so that captureImage only runs once camera and
 * storage permission are granted.
 */
@RuntimePermissions
public class DeliveryFormActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = DeliveryFormActivity.class.getSimpleName();

    /**
     * The receiver, relation, phone, NDR and remarks rows are shown or hidden by the two spinner
     * listeners in onCreate, not by the layout alone.
     */
    LinearLayout llEnAwbno, llspnEnDeStatus, llEnRcname, llspnEnRcRelation, llEnRcPhone, llEnNDR, llEnRemarks, linearlayoutImage, linearlayoutSignature;
    EditText txtEnAwbno, txtEnRcname, txtEnRcPhone, txtEnRemarks;
    Spinner spnEnDeStatus, spnEnRcRelation, spnEnNDR;
    ProgressDialog pDialog;
    DatabaseHandlerSelect dbSelect;
    /**
     * Rows read from the local database, copied into the string lists below that back the spinner
     * adapters.
     */
    List<PacketStatusMaster> packetStatusList;
    List<RcRelation> relationList;
    /**
     * packetStatus is created here, but relation stays null until findViewByID creates it, so that
     * method must run before the relation list is filled.
     */
    List<String> packetStatus = new ArrayList<>(), relation;
    /**
     * Index 0 is a placeholder that updatePOD sends as an empty NDR reason; only "Other" makes the
     * remarks row appear and become required.
     */
    String[] ndrArray = {"Select NDR", "Re Attempt", "Not Available", "Wrong Add", "Refused", "Shifted", "Payment Not Ready", "Other"};
    AlertDialogManager alertDialog;
    ConnectionDetector cd;
    String awbNo;
    ImageView imgEnPhoto, imgEnSignature;
    Button btnEnImage, btnSignature;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for SignatureActivity; MEDIA_TYPE_IMAGE has the same value but is only passed
     * to ImageCaptureClass, so the two never meet in onActivityResult.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * uriFile is the FileProvider URI given to the camera app; it survives recreation through the
     * saved instance state so that the camera result can still find the file.
     */
    Uri fileUri, uriFile;
    /**
     * Hold the decoded photo and signature until updatePOD encodes them; clearForm sets both back
     * to null.
     */
    Bitmap bitmapPhoto, bitmapSignature;
    /**
     * Filled from the captured file in onActivityResult: the base64 text of the upload-sized
     * bytes, the file name, and its path.
     */
    String bitmapBase64 = "", imageNaam = "", picturePath;


    /**
     * Setup order matters: findViewByID creates dbSelect and the relation list before they are
     * used. The AWB number arrives as the "awbNo" intent extra; without it the field stays
     * editable but empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_form);
        findViewByID();
        cd = new ConnectionDetector(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (getIntent() != null && getIntent().getStringExtra("awbNo") != null) {
            awbNo = getIntent().getStringExtra("awbNo");
            txtEnAwbno.setText(awbNo);
            txtEnAwbno.setTextColor(Color.BLACK);
        }


        alertDialog = new AlertDialogManager(this);
        // Both lists come from local tables; if the status table is empty no adapter is set, so
        // the status spinner has no selected item, and the save handler checks for exactly that
        // case.
        packetStatusList = dbSelect.getDeliveryStatusList();
        relationList = dbSelect.getRcRelationList();

        // Clearing first keeps the list from holding the statuses twice if this code runs again on
        // the same list.
        packetStatus.clear();
        if (packetStatusList.size() > 0) {
            for (int i = 0; i < packetStatusList.size(); i++) {
                String status = packetStatusList.get(i).PACKETSTATUS;
                packetStatus.add(status);
            }

            ArrayAdapter<String> spnDataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, packetStatus);
            spnEnDeStatus.setAdapter(spnDataAdapter);
        }

        if (relationList.size() > 0) {
            // The placeholder at index 0 is what the relation reset in the status listener and in
            // clearForm selects, and what validateDeliveredForm rejects.
            relation.add(0, "Select Rc Relation");
            for (int i = 0; i < relationList.size(); i++) {
                String relationName = relationList.get(i).RCRELATIONNAME;
                relation.add(relationName);
            }


            ArrayAdapter<String> spnDataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, relation);
            spnEnRcRelation.setAdapter(spnDataAdapter);

            // getPosition finds the entry equal to "SELF", so the relation starts on that row
            // instead of the placeholder; for example, with rows SELF and BROTHER the list is
            // [placeholder, SELF, BROTHER] and position 1 is selected.
            int spinnerPosition = spnDataAdapter.getPosition("SELF".trim());
            spnEnRcRelation.setSelection(spinnerPosition, true);
        }

        ArrayAdapter<String> spnNdrArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ndrArray);
        spnEnNDR.setAdapter(spnNdrArrayAdapter);

        // Also fires for the first selection after the adapter is set, which gives the receiver
        // and NDR rows their starting visibility.
        spnEnDeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spnEnDeStatus.getSelectedItem().toString().equalsIgnoreCase("Delivered")) {
                    llEnRcname.setVisibility(View.VISIBLE);
                    llspnEnRcRelation.setVisibility(View.VISIBLE);
                    llEnRcPhone.setVisibility(View.VISIBLE);
                    llEnNDR.setVisibility(View.GONE);
                    llEnRemarks.setVisibility(View.GONE);
                    // Resetting NDR to index 0 also fires the NDR listener, which hides the
                    // remarks row and clears its text, so no reason from an earlier choice is sent
                    // with a delivery.
                    spnEnNDR.setSelection(0, true);
                } else {
                    llEnRcname.setVisibility(View.GONE);
                    llspnEnRcRelation.setVisibility(View.GONE);
                    llEnRcPhone.setVisibility(View.GONE);
                    llEnNDR.setVisibility(View.VISIBLE);
                    llEnRemarks.setVisibility(View.GONE);
                    // Clearing the receiver name and phone and resetting the relation to its
                    // placeholder keeps these values from being sent with a non-delivery status.
                    txtEnRcname.getText().clear();
                    txtEnRcPhone.getText().clear();
                    spnEnRcRelation.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Remarks are tied to the "Other" reason: picking any other entry hides the row and clears
        // its text, so updatePOD sends an empty Remarks value.
        spnEnNDR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spnEnNDR.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                    llEnRemarks.setVisibility(View.VISIBLE);
                } else {
                    llEnRemarks.setVisibility(View.GONE);
                    txtEnRemarks.getText().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Besides finding views, this creates the database handler and the relation lists and wires
     * both buttons to onClick, so it has to run before any of them are used.
     */
    public void findViewByID() {
        dbSelect = new DatabaseHandlerSelect(this);
        relationList = new ArrayList<>();
        relation = new ArrayList<>();

        llEnAwbno = findViewById(R.id.llEnAwbno);
        llspnEnDeStatus = findViewById(R.id.llspnEnDeStatus);
        llEnRcname = findViewById(R.id.llEnRcname);
        llspnEnRcRelation = findViewById(R.id.llspnEnRcRelation);
        llEnRcPhone = findViewById(R.id.llEnRcPhone);
        llEnNDR = findViewById(R.id.llEnNDR);
        llEnRemarks = findViewById(R.id.llEnRemarks);
        linearlayoutImage = findViewById(R.id.linearlayoutImage);
        linearlayoutSignature = findViewById(R.id.linearlayoutSignature);
        txtEnAwbno = findViewById(R.id.txtEnAwbno);
        txtEnRcname = findViewById(R.id.txtEnRcname);
        txtEnRcPhone = findViewById(R.id.txtEnRcPhone);
        txtEnRemarks = findViewById(R.id.txtEnRemarks);
        spnEnDeStatus = findViewById(R.id.spnEnDeStatus);
        spnEnRcRelation = findViewById(R.id.spnEnRcRelation);
        spnEnNDR = findViewById(R.id.spnEnNDR);

        imgEnPhoto = findViewById(R.id.imgEnPhoto);
        imgEnSignature = findViewById(R.id.imgEnSignature);
        btnEnImage = findViewById(R.id.btnEnImage);
        btnSignature = findViewById(R.id.btnSignature);

        btnEnImage.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
    }

    /**
     * Inflates the menu that holds action_save, the only path to updatePOD.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Delivered and not-delivered outcomes are checked by different rules before the
                // same upload. With no status table there is no status to send.
                if (spnEnDeStatus.getSelectedItem() == null) {
                    Toast.makeText(this, "Please select Delivery Status.", Toast.LENGTH_SHORT).show();
                } else if (spnEnDeStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Delivered")) {
                    if (validateDeliveredForm()) {
                        updatePOD();
                    }
                } else {
                    if (validateNotDeliveredForm()) {
                        updatePOD();
                    }
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The image button never calls captureImage directly; the generated captureImageWithCheck asks
     * for permissions first and then calls it or one of the permission callbacks below.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEnImage:
                DeliveryFormActivityPermissionsDispatcher.captureImageWithCheck(this);
                break;

            case R.id.btnSignature: {
                Intent intent = new Intent(this, SignatureActivity.class);
                startActivityForResult(intent, SIGNATURE_ACTIVITY);
                break;
            }


        }
    }

    /**
     * Each request code has its own result shape: the signature screen returns extras "status" and
     * "draw", while the camera writes straight into the file behind uriFile and returns nothing
     * the code reads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGNATURE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String state = bundle.getString("status");
                // Only a "done" status replaces the signature; any other status keeps the previous
                // bitmap.
                if (state.equalsIgnoreCase("done")) {
                    Bitmap bmp;
                    // The same "draw" bytes are decoded twice: once from a stream for the preview,
                    // and once into bitmapSignature, which updatePOD later encodes.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getExtras().getByteArray("draw"));
                    bmp = BitmapFactory.decodeStream(inputStream);
                    imgEnSignature.setImageBitmap(bmp);

                    byte[] b = data.getExtras().getByteArray("draw");
                    bitmapSignature = BitmapFactory.decodeByteArray(b, 0, b.length);
                }

            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // if the result is capturing Image
            if (resultCode == RESULT_OK) {
                // uriFile can be null if the activity was recreated without saved state, and then
                // there is no file to read.
                if (uriFile != null) {
                    getContentResolver().notifyChange(uriFile, null);
                    // Builds a file-scheme URI from uriFile's path; its path and last segment
                    // become picturePath and imageNaam below.
                    Uri capturedUri = Uri.parse("file:" + uriFile.getPath());

                    try {
                        // opened only to make sure the captured file exists
                        new FileInputStream(capturedUri.getPath()).close();
                        // The bitmap is decoded scaled to the library's required width and height
                        // and rotated, so a full-size photo is not loaded; updatePOD encodes this
                        // scaled bitmap.
                        bitmapPhoto = BitmapFactoryClass.decodeSampledBitmapFromResourceRotated(capturedUri.getPath(),
                                BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                        picturePath = capturedUri.getPath();
                        imageNaam = capturedUri.getLastPathSegment();
                        byte[] byteArray = BitmapFactoryClass.decodeSampledBitmapFromResourceForUploadRotated(picturePath);
                        bitmapBase64 = BitmapFactoryClass.ByteToBase64StringConversion(byteArray);

                        imgEnPhoto.setImageBitmap(bitmapPhoto);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Called only through the generated dispatcher. If no app can handle the capture intent,
     * nothing happens and no message is shown.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            File photoFile = null;
            try {
                // A failure to create the output file is swallowed and turns into a null
                // photoFile, which is handled just below.
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception ignored) {
                ignored.getMessage();
            }
            if (photoFile == null) {
                Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The authority string has to match the FileProvider declared in the app manifest, or
            // getUriForFile throws.
            uriFile = FileProvider.getUriForFile(this, "com.fentevo.bharatcourier.fileprovider", photoFile);
            // Each activity that can take the intent gets read and write access to the URI,
            // because whichever camera app the user picks writes the photo into it.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uriFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // EXTRA_OUTPUT makes the camera save the full image to uriFile rather than return a
            // thumbnail; the three extras after it ask for the front camera, and they are not part
            // of the standard MediaStore contract.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);


            startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        }

    }


    /**
     * The camera app runs in front of this screen, so the activity may be recreated before the
     * result arrives; saving uriFile lets onActivityResult still find the file.
     */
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
        if (savedInstanceState.containsKey("cameraImageUri")) {
            uriFile = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Runs when the system advises explaining the request; the dialog's positive button continues
     * the permission request and its negative button cancels it.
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

    /**
     * Runs after a plain denial; the photo is simply not taken, and the button can be pressed
     * again.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        Toast.makeText(this, "Camera Permission Denied.", Toast.LENGTH_LONG).show();
    }

    /**
     * After "never ask again" the system no longer shows a permission prompt, so the only way
     * forward offered is this app's details page in system settings.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {

        alertDialog.showDialog("App Permission", "Camera Permission Denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to generated method
        DeliveryFormActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Does nothing but show a toast when offline. Otherwise the progress dialog stays up until the
     * response or error listener hides it.
     */
    public void updatePOD() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_LONG).show();
        } else {
            showPDialog();

            // A missing photo or signature is sent as an empty string instead of leaving the
            // parameter out.
            String image = "";
            if (bitmapPhoto != null) {
                image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
            }

            String signature = "";
            if (bitmapSignature != null) {
                signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
            }

            // Final copies let the anonymous request subclass read the encoded images in
            // getParams.
            final String finalImage = image;
            final String finalSignature = signature;

            StringRequest jsonObjReq = new StringRequest(
                    Request.Method.POST, "https://cms.parcel-service.example/Api/WebApi_ParcelCMS/UpdatePod",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is hidden before parsing, so an empty response, or one
                            // whose first object has an "Error" key, ends with no message shown.
                            hideDialog();
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    if (jsonArray.getJSONObject(0).has("Error")) {
                                        return;
                                    }
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    // A Status of "1" counts as success: the Result text is shown,
                                    // and confirming clears the form and closes the screen. Any
                                    // other status shows Result and leaves the form as it is so it
                                    // can be corrected.
                                    if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                                        new AlertDialogManager(DeliveryFormActivity.this).showDialog("STATUS", jsonObject.getString("Result"), false, new ICustomClickListener() {
                                            @Override
                                            public void onClick() {
                                                clearForm();
                                                finish();
                                            }
                                        }, null);
                                    } else {
                                        new AlertDialogManager(DeliveryFormActivity.this).showDialog("STATUS", jsonObject.getString("Result"), false, null, null);

                                    }

                                } catch (JSONException e) {
                                    // hideDialog checks isShowing, so calling it a second time
                                    // here has no effect.
                                    hideDialog();
                                    e.printStackTrace();

                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure keeps the form filled, so saving again sends the
                    // same data.
                    hideDialog();
                    error.printStackTrace();
                    Toast.makeText(DeliveryFormActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("AWBNo", txtEnAwbno.getText().toString().trim());
                    params.put("PacketStatus", spnEnDeStatus.getSelectedItem().toString().trim());
                    params.put("RcName", txtEnRcname.getText().toString().trim());
                    params.put("RcRelation", spnEnRcRelation.getSelectedItem().toString().trim().equalsIgnoreCase("Select Rc Relation") ? "" : spnEnRcRelation.getSelectedItem().toString().trim());
                    params.put("RcPhone", txtEnRcPhone.getText().toString().trim());
                    params.put("NDRReason", spnEnNDR.getSelectedItem().toString().trim().equalsIgnoreCase("Select NDR") ? "" : spnEnNDR.getSelectedItem().toString().trim());
                    params.put("Remarks", txtEnRemarks.getText().toString().trim());
                    // CreatedBy comes from the employee code kept in shared preferences, not from
                    // this form.
                    params.put("CreatedBy", SharedPreferenceManager.getECode(DeliveryFormActivity.this));
                    params.put("PodImage", finalImage);
                    params.put("Signature", finalSignature);

                    return params;
                }
            };

            // The request is queued under TAG in the application-wide queue.
            ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }

    }

    /**
     * Only the AWB number and the relation are checked; the receiver name and phone may be empty.
     * The relation's selected item is null when the relation table gave no rows, and that also
     * fails.
     */
    public boolean validateDeliveredForm() {
        boolean valid = true;
        if (txtEnAwbno.getText().toString().trim().isEmpty()) {
            txtEnAwbno.requestFocusFromTouch();
            Toast.makeText(this, "Please enter Awb No.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (spnEnRcRelation.getSelectedItem() == null || spnEnRcRelation.getSelectedItem().toString().equalsIgnoreCase("Select Rc Relation")) {
            Toast.makeText(this, "Please select Rc Relation.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return valid;
    }

    /**
     * Remarks are required only when the reason is "Other"; any other choice, including the
     * placeholder at index 0, passes here.
     */
    public boolean validateNotDeliveredForm() {
        boolean valid = true;
        if (spnEnNDR.getSelectedItem().toString().trim().equalsIgnoreCase("Other")) {
            if (txtEnRemarks.getText().toString().trim().isEmpty()) {
                txtEnRemarks.requestFocusFromTouch();
                Toast.makeText(this, "Please enter remarks.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return valid;
    }

    /**
     * Runs just before finish after a successful upload. Setting the spinners to index 0 fires
     * their listeners, which adjust row visibility again.
     */
    public void clearForm() {
        txtEnAwbno.getText().clear();
        spnEnDeStatus.setSelection(0, true);
        txtEnRcname.getText().clear();
        spnEnRcRelation.setSelection(0, true);
        txtEnRcPhone.getText().clear();
        spnEnNDR.setSelection(0, true);
        txtEnRemarks.getText().clear();
        // Nulling the bitmaps makes any later upload send empty image strings.
        bitmapPhoto = null;
        bitmapSignature = null;
    }


    /**
     * method to show progress dialog
     */
    public void showPDialog() {
        // A new dialog is made on each call and replaces the field, so hideDialog only reaches the
        // most recent one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    /**
     * method to hide progress dialog
     */
    public void hideDialog() {
        // The null and isShowing checks let this be called before any dialog exists, or more than
        // once for one request.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
