/*
 * Collects an AWB number with either one box number or a range of box numbers and posts them to a
 * server endpoint that generates boxes. The Save menu item checks connectivity, then validate, and
 * only then calls postGeneratedBoxes. That method reads the same four fields again and sends them,
 * with the user's code, through the app-wide Volley queue. The first JSON object of the reply
 * carries Status and Msg. A Status of "1" shows the message and clears the form through the
 * dialog's click listener; any other status shows the message and keeps the input for correction.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateBoxesActivity extends AppCompatActivity {

    /**
     * The four inputs; validate and postGeneratedBoxes each read their trimmed text separately.
     */
    EditText txtAWBNo, txtBoxNo, txtBoxNoFrom, txtBoxNoTo;
    /**
     * The tag under which requests join the shared queue.
     */
    private static final String TAG = GenerateBoxesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_boxes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        txtAWBNo = findViewById(R.id.txtAWBNo);
        txtBoxNo = findViewById(R.id.txtBoxNo);
        txtBoxNoFrom = findViewById(R.id.txtBoxNoFrom);
        txtBoxNoTo = findViewById(R.id.txtBoxNoTo);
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
            // Save returns true whether or not a request is sent, so the menu event is always
            // consumed.
            case R.id.action_save:
                ConnectionDetector cd = new ConnectionDetector(GenerateBoxesActivity.this);
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(GenerateBoxesActivity.this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                } else {
                    if (validate()) {
                        postGeneratedBoxes();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Empties all four inputs and moves focus back to the AWB field, ready for the next entry.
     */
    public void clearForm() {
        txtAWBNo.getText().clear();
        txtBoxNo.getText().clear();
        txtBoxNoFrom.getText().clear();
        txtBoxNoTo.getText().clear();
        txtAWBNo.requestFocusFromTouch();
    }

    public void postGeneratedBoxes() {
        // The values are copied into finals now so that getParams, which Volley calls later when
        // it builds the body, sends what was validated even if the fields change in the meantime.
        final String strAwbno = txtAWBNo.getText().toString().trim();
        final String strBoxNo = txtBoxNo.getText().toString().trim();
        final String strBoxNoF = txtBoxNoFrom.getText().toString().trim();
        final String strBoxNoT = txtBoxNoTo.getText().toString().trim();
        // Createdby is the employee code kept in shared preferences.
        final String strCreatedBy = SharedPreferenceManager.getECode(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://cms.example/Api/WebApi_CMS/GenerateBoxes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null or empty body is ignored without any message.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An Error key only adds a toast; parsing still goes on to Msg and Status,
                        // and if either is absent getString throws JSONException, which is caught
                        // and printed.
                        if (jsonArray.getJSONObject(0).has("Error")) {
                            Toast.makeText(GenerateBoxesActivity.this, "Record not found.", Toast.LENGTH_SHORT).show();
                        }
                        JSONObject resObj = jsonArray.getJSONObject(0);
                        String msg = resObj.getString("Msg");
                        String status = resObj.getString("Status");
                        // Only "1" counts as success, and its dialog listener clears the form; any
                        // other status leaves the input in place.
                        if (status.equalsIgnoreCase("1")) {
                            new AlertDialogManager(GenerateBoxesActivity.this).showDialog("Status", msg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    clearForm();
                                }
                            }, null);
                        } else {
                            new AlertDialogManager(GenerateBoxesActivity.this).showDialog("Status", msg, false, null, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.getMessage();
                Toast.makeText(GenerateBoxesActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form-encoded POST fields whose key names must match what the endpoint
                // reads; box fields left blank are sent as empty strings.
                Map<String, String> params = new HashMap<String, String>();

                params.put("AwbNo", strAwbno);
                params.put("BoxNo", strBoxNo);
                params.put("BoxNoF", strBoxNoF);
                params.put("BoxNoT", strBoxNoT);
                params.put("Createdby", strCreatedBy);
                return params;
            }
        };
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * The checks run in order, and the first failure shows a toast, focuses the offending field
     * and returns false.
     */
    public boolean validate() {
        String strAwbno = txtAWBNo.getText().toString().trim();
        String strBoxNo = txtBoxNo.getText().toString().trim();
        String strBoxNoF = txtBoxNoFrom.getText().toString().trim();
        String strBoxNoT = txtBoxNoTo.getText().toString().trim();
        // Blank range ends count as 0 only for the ordering check. For example, From 5 with To
        // blank compares 5 > 0 and fails, while box number 7 alone compares 0 > 0 and passes.
        String boxNoF = strBoxNoF.isEmpty() ? "0" : strBoxNoF;
        String boxNoT = strBoxNoT.isEmpty() ? "0" : strBoxNoT;

        if (strAwbno.isEmpty()) {
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Awb No..!", Toast.LENGTH_SHORT).show();
            txtAWBNo.requestFocusFromTouch();
            return false;
        } else
        if (strBoxNo.isEmpty() && strBoxNoF.isEmpty() && strBoxNoT.isEmpty()) {
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Either Box No. Or a Range of Box Nos..", Toast.LENGTH_SHORT).show();
            txtBoxNo.requestFocusFromTouch();
            return false;
        } else if (!strBoxNo.isEmpty() && !strBoxNoF.isEmpty() && !strBoxNoT.isEmpty()) {
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Only Box No. Or a Range of Box Nos..!", Toast.LENGTH_SHORT).show();
            txtBoxNo.requestFocusFromTouch();
            return false;
        } else if (Integer.valueOf(boxNoF) > Integer.valueOf(boxNoT)) {
            Toast.makeText(GenerateBoxesActivity.this, "Box No. From must be Smaller Than Box No. To.!", Toast.LENGTH_SHORT).show();
            txtBoxNoFrom.requestFocusFromTouch();
            return false;
        }

        return true;
    }
}
