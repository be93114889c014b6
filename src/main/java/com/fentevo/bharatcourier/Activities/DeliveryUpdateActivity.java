/*
 * Lets the user type or scan an AWB number, looks up its consignment details from a web API each
 * time the number changes, and opens DeliveryFormActivity for that number. A scan result is
 * written into txtAwbNo, whose TextWatcher calls getAwbInfoOnScan on every change. That method
 * clears the detail labels and fills them again from the response. check reads the consignor label
 * back, so the update button works only while a lookup has filled a consignor.
 */
package com.fentevo.bharatcourier.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnUpdate, btnScan;
    EditText txtAwbNo;
    TextView txtConsignor, txtConsignee, txtQuantity, txtChargeWeight, txtPaymentType, txtAmount;
    /**
     * Left empty here and passed unchanged as the desired formats of every scan.
     */
    List<String> barcodeFormat = new ArrayList<>();

    /**
     * Equal to the scanner library's own request code, so onActivityResult can recognise the scan
     * result.
     */
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * Used as the tag for this screen's requests in the app-wide queue.
     */
    private static final String TAG = DeliveryUpdateActivity.class.getSimpleName();
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_update);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        findViewByID();
    }

    /**
     * Starts the ZXing scan with CustomScannerActivity as the camera screen, rotation left free
     * and no barcode image kept. The result comes back through onActivityResult.
     */
    public void startBarcodeScanner() {
        //Instance of IntentIntegrator
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator
                .setOrientationLocked(false)
                .setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case BAR_SCANNER_CODE:
                // A null intent leaves the AWB field unchanged.
                if (intent != null) {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    // The screen is fixed to portrait once a scan returns.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String contents = result.getContents();
                    // Setting the text fires the TextWatcher, so the scanned number is looked up
                    // at once. A null content sets empty text.
                    txtAwbNo.setText(contents);
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void findViewByID() {
        cd = new ConnectionDetector(DeliveryUpdateActivity.this);
        txtAwbNo = findViewById(R.id.txtAwbNo);
        btnScan = findViewById(R.id.btnScan);
        btnUpdate = findViewById(R.id.btnUpdate);
        txtConsignor = findViewById(R.id.txtConsignor);
        txtConsignee = findViewById(R.id.txtConsignee);
        txtQuantity = findViewById(R.id.txtQuantity);
        txtChargeWeight = findViewById(R.id.txtChargeWeight);
        txtPaymentType = findViewById(R.id.txtPaymentType);
        txtAmount = findViewById(R.id.txtAmount);
        btnScan.setOnClickListener(this);
        // Every keystroke, paste or scan starts a new lookup with the whole current text.
        txtAwbNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getAwbInfoOnScan(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnScan:
                startBarcodeScanner();
                break;
            case R.id.btnUpdate:
                if (check()) {
                    Intent intent = new Intent(DeliveryUpdateActivity.this, DeliveryFormActivity.class);
                    // The form receives the number under the extra key awbNo. This screen then
                    // finishes, so Back does not return to it.
                    intent.putExtra("awbNo", txtAwbNo.getText().toString());
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs asynchronously through the app-wide Volley queue. The labels are cleared at once and
     * filled only when a response is delivered on the main thread.
     */
    public void getAwbInfoOnScan(final String awbNo) {
        // The details shown belong to the AWB looked up before; only this lookup's answer may
        // fill them again, so a failed lookup leaves them empty.
        txtConsignor.setText("Consignor : ");
        txtConsignee.setText("Consignee : ");
        txtQuantity.setText("Qty : ");
        txtChargeWeight.setText("Charge Weight : ");
        txtPaymentType.setText("Payment Type : ");
        txtAmount.setText("Amount : ");
        // When offline, no request is made and the labels stay cleared, so check rejects the
        // number.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(DeliveryUpdateActivity.this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
        } else {
            // A GET whose only input is the AwbNo header set in getHeaders below.
            StringRequest postRequest = new StringRequest(Request.Method.GET, "http://cms.courier.example/Api/WebApi_CourierCMS/GetAwbInfoOnScan",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty answer and an [{"Error": ...}] answer both clear the
                                // details, so an unknown AWB never keeps an earlier AWB's values.
                                JSONArray jsonArray = new JSONArray(response == null || response.isEmpty() ? "[]" : response);
                                // The first element decides. If it has an Error key, the whole
                                // answer is treated as not found.
                                if (jsonArray.length() > 0 && !jsonArray.getJSONObject(0).has("Error")) {

                                        // With several elements, each one overwrites the labels,
                                        // so the last element is what stays on screen.
                                        for (int a = 0; a < jsonArray.length(); a++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(a);
                                            // If a key is missing, JSONException is thrown before
                                            // that element sets any label, and the catch below
                                            // leaves the labels as they already were.
                                            String consignor = jsonObject.getString("Consignor");
                                            String consignee = jsonObject.getString("Consignee");
                                            String qty = jsonObject.getString("Qty");
                                            String chargeWeight = jsonObject.getString("ChargedWeight");
                                            String paymentType = jsonObject.getString("PaymentType");
                                            String amount = jsonObject.getString("Amount");
                                            txtConsignor.setText("Consignor : " + consignor);
                                            txtConsignee.setText("Consignee : " + consignee);
                                            txtQuantity.setText("Qty : " + qty);
                                            txtChargeWeight.setText("Charge Weight : " + chargeWeight);
                                            txtPaymentType.setText("Payment Type : " + paymentType);
                                            txtAmount.setText("Amount : " + amount);
                                        }
                                } else {
                                    txtConsignor.setText("Consignor : ");
                                    txtConsignee.setText("Consignee : ");
                                    txtQuantity.setText("Qty : ");
                                    txtChargeWeight.setText("Charge Weight : ");
                                    txtPaymentType.setText("Payment Type : ");
                                    txtAmount.setText("Amount : ");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and server errors are only logged. The labels stay cleared
                            // from before the request, so check rejects the number.
                            error.printStackTrace();
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The AWB number travels as a request header, not as a query parameter.
                    params.put("AwbNo", awbNo);
                    return params;
                }

            };
            ApplicationClass.getInstance().addToRequestQueue(postRequest, TAG);
        }
    }

    public boolean check() {

        // Blank or whitespace-only input is rejected first.
        if (txtAwbNo.getText().toString().trim().isEmpty()) {
            txtAwbNo.requestFocusFromTouch();
            Toast.makeText(DeliveryUpdateActivity.this, "Awb No. cannot be empty.", Toast.LENGTH_LONG).show();
            return false;
        } else if (txtConsignor.getText().toString().trim().equalsIgnoreCase("Consignor :")) {
            txtAwbNo.requestFocusFromTouch();
            Toast.makeText(DeliveryUpdateActivity.this, "Please enter a valid Awb No.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
