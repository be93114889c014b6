/*
 * Lets a courier enter or complete a pickup booking and posts it to the web API. onCreate fills
 * the four spinners from the local master tables. When the screen is opened from an assigned
 * pickup, onCreate also preselects and prefills the fields from the intent extras. The save menu
 * item runs validate, checks connectivity and then calls savePickup, whose server answer is shown
 * in a dialog that closes the screen on success. Requests carry this screen's tag so that onStop
 * can cancel any still in flight.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Models.BranchMaster;
import com.fentevo.bharatcourier.Models.ClientMaster;
import com.fentevo.bharatcourier.Models.DestinationMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books a pickup on the server. Opened from an assigned pickup's card it is filled from the card;
 * from the dashboard it opens empty. Client, origin branch, destination and payment type come from
 * the local masters.
 */
public class PickupActivity extends AppCompatActivity {
    private static final String TAG = PickupActivity.class.getSimpleName();

    TextView txtPickupReqNo;
    Spinner spnClient, spnOrigin, spnDestination, spnPaymentType;
    EditText txtPickupAwbNo, txtPickupWeight, txtPickupPieces, txtConsignorPin;
    /**
     * Stays empty for a new pickup. From an assigned card it takes the PICKUPREQNO extra, which is
     * null if that extra is missing, so savePickup sends an empty string in that case.
     */
    String pickupReqNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        txtPickupReqNo = findViewById(R.id.txtPickupReqNo);
        spnClient = findViewById(R.id.spnClient);
        spnOrigin = findViewById(R.id.spnOrigin);
        spnDestination = findViewById(R.id.spnDestination);
        spnPaymentType = findViewById(R.id.spnPaymentType);
        txtPickupAwbNo = findViewById(R.id.txtPickupAwbNo);
        txtPickupWeight = findViewById(R.id.txtPickupWeight);
        txtPickupPieces = findViewById(R.id.txtPickupPieces);
        txtConsignorPin = findViewById(R.id.txtConsignorPin);

        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(this);
        // Each list is both the spinner's adapter data and what select searches, so a position in
        // a list is the same position in its spinner.
        List<String> clients = new ArrayList<>(), branches = new ArrayList<>(), destinations = new ArrayList<>(), paymentTypes = new ArrayList<>();
        for (ClientMaster client : dbSelect.getClientList()) {
            clients.add(client.CLIENT);
        }
        for (BranchMaster branch : dbSelect.getBranchList()) {
            branches.add(branch.BRANCH);
        }
        for (DestinationMaster destination : dbSelect.getDestinationList()) {
            destinations.add(destination.DESTINATION);
        }
        for (PaymentModeInfo paymentMode : dbSelect.getPaymentTypeList()) {
            paymentTypes.add(paymentMode.PAYMENTMODECODE);
        }
        setSpinner(spnClient, clients);
        setSpinner(spnOrigin, branches);
        setSpinner(spnDestination, destinations);
        setSpinner(spnPaymentType, paymentTypes);

        // A card of the assigned pickups passes its values; the dashboard passes none.
        if (getIntent() != null && "ASSIGNEDPICKUPS".equalsIgnoreCase(getIntent().getStringExtra("FROMPAGE"))) {
            pickupReqNo = getIntent().getStringExtra("PICKUPREQNO");
            select(spnClient, clients, getIntent().getStringExtra("CLIENT"));
            select(spnOrigin, branches, getIntent().getStringExtra("ORIGIN"));
            select(spnDestination, destinations, getIntent().getStringExtra("DESTINATION"));
            select(spnPaymentType, paymentTypes, getIntent().getStringExtra("PAYMENTTYPE"));
            setText(txtPickupAwbNo, getIntent().getStringExtra("AWBNO"));
            setText(txtPickupWeight, getIntent().getStringExtra("PICKUPWEIGHT"));
            setText(txtPickupPieces, getIntent().getStringExtra("PIECES"));
            setText(txtConsignorPin, getIntent().getStringExtra("CONSIGNORPIN"));
            txtPickupReqNo.setText("Pickup Req No : " + pickupReqNo + "   " + getIntent().getStringExtra("PDATE")
                    + " " + getIntent().getStringExtra("PICKUPTIME") + " (" + getIntent().getStringExtra("PICKUPSTATUS") + ")");
        } else {
            txtPickupReqNo.setText("New Pickup");
        }
    }

    private void setSpinner(Spinner spinner, List<String> items) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    /**
     * Looks the value up in the same list the adapter shows. A value that isn't in it, including a
     * null extra, leaves the spinner on its first entry; a CLIENT extra absent from the client
     * master, for example, keeps whichever client is listed first.
     */
    private void select(Spinner spinner, List<String> items, String value) {
        if (items.indexOf(value) >= 0) {
            spinner.setSelection(items.indexOf(value));
        }
    }

    private void setText(EditText editText, String value) {
        // A missing extra and the literal text "null" in any case both give an empty field, so the
        // required-field checks in validate still catch them.
        editText.setText(value == null || value.equalsIgnoreCase("null") ? "" : value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Returns true whether or not the save goes ahead, so the tap is consumed even when
            // validation fails or there is no connection.
            case R.id.action_save:
                if (validate()) {
                    if (new ConnectionDetector(this).isConnectingToInternet()) {
                        savePickup();
                    } else {
                        Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * AWB number, weight and pieces are required.
     */
    public boolean validate() {
        // Checks run in order and stop at the first empty field, which gets the focus. Only
        // emptiness after trimming is tested, so any non-blank text passes for weight and pieces.
        if (txtPickupAwbNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please Enter Awb No..!", Toast.LENGTH_SHORT).show();
            txtPickupAwbNo.requestFocusFromTouch();
            return false;
        } else if (txtPickupWeight.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please Enter Weight..!", Toast.LENGTH_SHORT).show();
            txtPickupWeight.requestFocusFromTouch();
            return false;
        } else if (txtPickupPieces.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please Enter Pieces..!", Toast.LENGTH_SHORT).show();
            txtPickupPieces.requestFocusFromTouch();
            return false;
        }
        return true;
    }

    public void savePickup() {
        // The map is filled once, at the save tap, and getParams returns that same map, so later
        // edits to the form don't change a request already queued.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PickupReqNo", pickupReqNo == null ? "" : pickupReqNo);
        params.put("AwbNo", txtPickupAwbNo.getText().toString().trim());
        // A spinner with no entries, as when a master table is empty, has no selected item, so an
        // empty string is sent instead.
        params.put("Client", spnClient.getSelectedItem() == null ? "" : spnClient.getSelectedItem().toString());
        params.put("Origin", spnOrigin.getSelectedItem() == null ? "" : spnOrigin.getSelectedItem().toString());
        params.put("Destination", spnDestination.getSelectedItem() == null ? "" : spnDestination.getSelectedItem().toString());
        params.put("PaymentType", spnPaymentType.getSelectedItem() == null ? "" : spnPaymentType.getSelectedItem().toString());
        params.put("Weight", txtPickupWeight.getText().toString().trim());
        params.put("Pieces", txtPickupPieces.getText().toString().trim());
        params.put("ConsignorPin", txtConsignorPin.getText().toString().trim());
        String createdBy = SharedPreferenceManager.getECode(this);
        params.put("CreatedBy", createdBy == null ? "" : createdBy);
        // A POST whose getParams map Volley sends as the form body; the listeners below run later,
        // when the answer or error arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://cms.example/Api/WebApi_CMS/SavePickup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a JSON array whose first object has Msg and Status. An empty array,
                    // text that isn't JSON or a missing key throws JSONException, which is only
                    // logged, so the user sees nothing.
                    JSONObject resObj = new JSONArray(response).getJSONObject(0);
                    String msg = resObj.getString("Msg");
                    // Status "1" closes the form once the dialog is acknowledged.
                    if (resObj.getString("Status").equalsIgnoreCase("1")) {
                        new AlertDialogManager(PickupActivity.this).showDialog("Status", msg, false, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        }, null);
                    } else {
                        // Any status other than "1" shows the message and keeps the form open for
                        // another try.
                        new AlertDialogManager(PickupActivity.this).showDialog("Status", msg, false, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures and error responses get only a toast; the form stays filled so
                // the user can save again.
                Toast.makeText(PickupActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged with this screen's TAG, so no listener touches the activity
        // after it stops; a save still pending when the user leaves shows no dialog.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }
}
