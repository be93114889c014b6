/*
 * Posts each locally saved POD entry to the web API as its own request and marks the entry
 * delivered locally when the server answers with status 1. onStartCommand reads the entries,
 * queues one request per entry and counts them in pendingRequests. Both listeners call finished,
 * which decrements the count and stops the service when it reaches zero. With nothing to send or
 * no connection the service stops at once, leaving the entries for a later start.
 */
package com.fentevo.bharatcourier.BackgroundServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.EntryFormModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Uploads the POD entries saved offline, as the delivered and RTO lists do, and stops when every
 * answer is in. The "Awbno" extra picks one AWB; blank or absent means every pending entry.
 */
public class BackgroundService extends Service {
    public static final String TAG = "BackgroundService";
    /**
     * Counts requests sent but not yet answered, across every start of the service; it changes
     * only on the main thread, where onStartCommand runs and Volley delivers its callbacks.
     */
    int pendingRequests = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A service restarted by the system may get a null intent, which is treated like a blank
        // AWB.
        String awbNo = intent == null ? null : intent.getStringExtra("Awbno");
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(this);
        final DatabaseHandlerUpdate dbUpdate = new DatabaseHandlerUpdate(this);
        List<EntryFormModel> updateList = (awbNo == null || awbNo.trim().isEmpty())
                ? dbSelect.getPODInsertedResultOnLive() : dbSelect.getPODInsertedResultOnLive(awbNo);
        if (updateList.isEmpty() || !new ConnectionDetector(this).isConnectingToInternet()) {
            stopSelf(startId);
            // START_NOT_STICKY means the system won't restart the service by itself after killing
            // it; unsent entries wait for the next explicit start.
            return START_NOT_STICKY;
        }
        for (final EntryFormModel info : updateList) {
            pendingRequests++;
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cms.courier.example/Api/WebApi_CourierCMS/updatePod",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // Only a first object with Status "1" marks an entry, and the AWB
                                // marked is the one in the response. Any parsing failure is
                                // caught, so finished still runs and the count still falls.
                                if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                                    dbUpdate.upDatePodDeliver(jsonArray.getJSONObject(0).getString("AwbNo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finished(startId);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    finished(startId);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley sends the request, from the entry captured for this
                    // iteration of the loop.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AWBNo", info.AwbNo);
                    params.put("Delivery_Status", info.DeliveryStatus);
                    params.put("RCName", info.RcName);
                    params.put("RcRelation", info.RcRelation);
                    params.put("RcPhoneNo", info.RcPhone);
                    params.put("RcTime", info.RcTime);
                    params.put("Rto_Reason", info.RcRemark);
                    params.put("DeliveryBoy", info.Ecode);
                    params.put("PodImage", info.Image);
                    params.put("Signature", info.Signature);
                    return params;
                }
            };
            ApplicationClass.getInstance().addToRequestQueue(postRequest, TAG);
        }
        return START_NOT_STICKY;
    }

    void finished(int startId) {
        pendingRequests--;
        if (pendingRequests == 0) {
            // stopSelf with an id stops the service only if that id belongs to the latest start,
            // so a newer start with its own requests keeps it running.
            stopSelf(startId);
        }
    }
}
