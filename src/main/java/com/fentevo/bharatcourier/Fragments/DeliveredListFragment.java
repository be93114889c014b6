/*
 * Shows the locally stored DELIVERED shipments in a RecyclerView and lets the user upload each
 * one's proof of delivery to the server. Tapping a row's button stores that row's AwbNo in awbNo
 * and calls saveDataOnLive, which reads the matching pending rows through DatabaseHandlerSelect
 * and posts each one with Volley through ApplicationClass's request queue. When a reply reports
 * Status "1", the row is flagged as uploaded through DatabaseHandlerUpdate, the list on this
 * fragment or on RTOFragment is rebuilt, and a notification is posted. The progress dialog, awbNo,
 * updateList and updatedPackets are fragment-wide state shared between the click handler and the
 * asynchronous callbacks.
 */
package com.fentevo.bharatcourier.Fragments;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.Database.DatabaseHandlerDelete;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DeliveredListFragment extends Fragment {

    /**
     * Rows shown by the current adapter; replaced with a fresh query result on each rebuild.
     */
    private List<EntryFormModel> deliveredDtaList;
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerUpdate dbUpdate;
    DatabaseHandlerDelete dbDelete;
    public DeliveredListAdapter deliveredListAdapter;
    RecyclerView.LayoutManager linearLayoutManager;

    EntryFormModel info;
    View view;
    LinearLayout llNoRecords;
    /**
     * Static handle to the most recently created or started instance, used by the response
     * callback to rebuild the list after an upload.
     */
    public static DeliveredListFragment instance;
    ConnectionDetector cd;
     AlertDialogManager alertDialog;

    ProgressDialog dialog;
    /**
     * Holds the pending rows for the current upload; each saveDataOnLive call replaces it with a
     * new query result.
     */
    List<EntryFormModel> updateList = new ArrayList<>();
    /**
     * Counts successful uploads since this fragment object was created; it is not reset between
     * uploads, so the notification shows a running total.
     */
    int updatedPackets = 0;
    /**
     * AwbNo to upload; an empty (after trimming) value makes saveDataOnLive send every pending row
     * instead of one.
     */
    String awbNo;
    public static final String TAG = "DeliveredListFragment";

    private RecyclerView recdeliveredList;

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       view= inflater.inflate(R.layout.fragment_delivered_list, container, false);
        instance = this;
        deliveredDtaList = new ArrayList<>();
        dialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user; only the upload paths dismiss it.
        dialog.setCancelable(false);
        llNoRecords = view.findViewById(R.id.llNoRecords);
        recdeliveredList = view.findViewById(R.id.recDeliveredList);
        dialog.setMessage("Please wait...");
        dbSelect = new DatabaseHandlerSelect(getActivity());
        dbDelete = new DatabaseHandlerDelete(getActivity());
        dbUpdate = new DatabaseHandlerUpdate(getActivity());
        cd = new ConnectionDetector(getActivity());
        info = new EntryFormModel();
        deliveredDtaList = dbSelect.getEntryFormData("DELIVERED");
        // Shows the "no records" placeholder instead of the list when the query returns nothing.
        if (deliveredDtaList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recdeliveredList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recdeliveredList.setVisibility(View.GONE);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recdeliveredList.setLayoutManager(linearLayoutManager);
        deliveredListAdapter = new DeliveredListAdapter(getContext(), deliveredDtaList);
        recdeliveredList.setAdapter(deliveredListAdapter);
        deliveredListAdapter.notifyDataSetChanged();

        return view;

    }

    /**
     * Re-queries DELIVERED rows and replaces the adapter wholesale rather than updating the old
     * one, so the rows and their uploaded colors reflect the database after an upload.
     */
    public void toggleList() {

        deliveredDtaList = dbSelect.getEntryFormData("DELIVERED");
        if (deliveredDtaList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recdeliveredList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recdeliveredList.setVisibility(View.GONE);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recdeliveredList.setLayoutManager(linearLayoutManager);
        deliveredListAdapter = new DeliveredListAdapter(getContext(), deliveredDtaList);
        recdeliveredList.setAdapter(deliveredListAdapter);
        deliveredListAdapter.notifyDataSetChanged();

    }

    public class DeliveredListAdapter extends RecyclerView.Adapter<DeliveredListAdapter.DeliveredListHolder>
    {

        private List<EntryFormModel> deliveredDtaList;
        private Context ctx;

        public DeliveredListAdapter(Context ctx, List<EntryFormModel> deliveredListData) {
            this.ctx = ctx;
            this.deliveredDtaList = deliveredListData;
        }


        @Override
        public DeliveredListAdapter.DeliveredListHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deliveredlist_row, parent, false);
            return new DeliveredListAdapter.DeliveredListHolder(view);
        }

        @Override
        public void onBindViewHolder( final DeliveredListHolder holder, final int position) {
            final EntryFormModel info = deliveredDtaList.get(position);

            holder.AwBno.setText("Awbno : "+info.AwbNo);
            holder.Amount.setText("Amount : "+info.Amount);
            // The literal text "null" in Address is shown as blank; Address itself must be
            // non-null here.
            holder.Address.setText("Address : " + (info.Address.equalsIgnoreCase("null") ? "" : info.Address));
            holder.Phone.setText("Phone : " + info.Phone);
            // Any value other than "0" is shown as YES.
            holder.IsUpdatedOnLive.setText("IsUpdated On Live : " + (info.IsUpdatedOnLive.equalsIgnoreCase("0") ? "NO" : "YES"));
            // A new listener is attached on every bind, capturing the row bound at that moment.
            holder.btnDeliveryuploadLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cd.isConnectingToInternet()) {
                        if (dialog != null) {
                            dialog.show();
                        }
                        // Setting a non-empty awbNo restricts saveDataOnLive to this one shipment.
                        awbNo = info.AwbNo;
                        saveDataOnLive();
                    } else {
                        Toast.makeText(getActivity(), "Please connect to intenet and try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Both branches set colors explicitly because recycled holders would otherwise keep
            // the colors of the row they showed before: red button with a cyan background for
            // uploaded rows, blue button with a transparent background for pending ones.
            if(info.IsUpdatedOnLive !=null)
            {
                if(info.IsUpdatedOnLive.equalsIgnoreCase("1"))
                {
                    holder.btnDeliveryuploadLive.setBackground(new ColorDrawable(Color.RED));
                    holder.linearcontent.setBackgroundColor(Color.argb(255, 0, 184, 212));
                }
                else
                {
                    holder.btnDeliveryuploadLive.setBackground(new ColorDrawable(Color.BLUE));
                    holder.linearcontent.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        }


        @Override
        public int getItemCount() {
            return deliveredDtaList.size();
        }
        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }
        public class DeliveredListHolder extends RecyclerView.ViewHolder {

            TextView AwBno,Amount,Address,Phone,IsUpdatedOnLive;
            LinearLayout linearcontent;
            Button btnDeliveryuploadLive;

            public DeliveredListHolder(View itemView) {
                super(itemView);
                AwBno  = itemView.findViewById(R.id.txtdeAwbno);
                Amount  = itemView.findViewById(R.id.txtdeInvoiceAmount);
                Address  = itemView.findViewById(R.id.txtdeAddress);
                Phone  = itemView.findViewById(R.id.txtdePhone);
                IsUpdatedOnLive  = itemView.findViewById(R.id.txtdeIsUpdatedOnLive);
                btnDeliveryuploadLive = itemView.findViewById(R.id.btnDeliverylist);
                linearcontent = itemView.findViewById(R.id.linearcontents);

            }
        }
    }


    // Uploads the POD entries not yet sent (all, or only the selected AwbNo) to the live server
    public void saveDataOnLive() {
        // Picks all pending rows when awbNo is blank, otherwise only the pending rows for that
        // AwbNo; an already-uploaded AwbNo therefore yields an empty list.
        if (awbNo.trim().isEmpty()) {
            updateList.clear();
            updateList = dbSelect.getPODInsertedResultOnLive();
        } else {
            updateList.clear();
            updateList = dbSelect.getPODInsertedResultOnLive(awbNo);
        }
        if (updateList.size() > 0) {
            // Sends one POST per pending row; each reply is handled independently and in any
            // order.
            for (int i = 0; i < updateList.size(); i++) {
                final EntryFormModel info = updateList.get(i);
                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cms.delivery.example/Api/WebApi_DeliveryCMS/updatePod",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The first reply to arrive closes the dialog, even if other
                                // requests of the same batch are still outstanding.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                try {
                                    if (response != null && !response.trim().isEmpty()) {
                                        // The reply is expected to be a JSON array whose first
                                        // object carries Status, AwbNo, DeliveryStatus and Result;
                                        // a missing key or invalid JSON falls to the catch and
                                        // shows "Please try again."
                                        JSONArray responseArry = new JSONArray(response);
                                        if (responseArry.length() > 0) {
                                            // Only a Status of "1" counts as accepted.
                                            if (responseArry.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                                                updatedPackets+=1;

                                                // Flags the row using the AwbNo returned by the
                                                // server rather than the one that was sent.
                                                dbUpdate.upDatePodDeliver(responseArry.getJSONObject(0).getString("AwbNo"));
                                                // A returned status of "Delivered" refreshes this
                                                // list; any other status refreshes the RTO list
                                                // instead, when that fragment exists.
                                                if (responseArry.getJSONObject(0).getString("DeliveryStatus").equalsIgnoreCase("Delivered")) {
                                                    if (instance != null) {
                                                        instance.toggleList();
                                                    }
                                                } else {
                                                        if (RTOFragment.instance != null) {
                                                            RTOFragment.instance.toggleRtoList();
                                                        }

                                                }
                                                 // Posted once per accepted reply, so after three
                                                 // accepted rows the text reads "3 Packet(s) Updated
                                                 // On Live."
                                                 Notification();

                                            } else {
                                                // On rejection, the server's Result text is shown to
                                                // the user.
                                                Toast.makeText(getActivity(), responseArry.getJSONObject(0).getString("Result"), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(ApplicationClass.getInstance(), "Please try again.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The application context, as the reply may come after this fragment
                        // has left its activity.
                        Toast.makeText(ApplicationClass.getInstance(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("AWBNo", info.AwbNo);
                        params.put("Delivery_Status",info.DeliveryStatus);
                        params.put("RCName",info.RcName);
                        params.put("RcRelation",info.RcRelation);
                        params.put("RcPhoneNo",info.RcPhone);
                        params.put("RcTime",info.RcTime);
                        params.put("Rto_Reason",info.RcRemark);
                        params.put("DeliveryBoy",info.Ecode);
                        params.put("PodImage", info.Image);
                        params.put("Signature", info.Signature);
                        return params;

                    }
                };


                ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
            }
        } else {
            // Reached when nothing is pending for the request, so the dialog opened by the click
            // is closed here.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), "This AwbNo. is already Updated.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts a notification with the default notification sound and the running count in
     * updatedPackets; the fixed id 0 makes each call replace the previous notification instead of
     * stacking a new one.
     */
    public void Notification() {
        long key = new Date().getTime();

        key = (key / 1000) % Integer.MAX_VALUE;
        Uri sound_Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Create a new builder object
        // and provide the context to it
        // The application context, as the reply may come after this fragment has left its
        // activity.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ApplicationClass.getInstance())

                        // Small icon for Notification
                        .setSmallIcon(R.drawable.ic_stat_name)

                        // Ticker text for Notification
                        .setTicker("Delivery App")

                        // Set Title
                        .setContentTitle("Delivery App")

                        // Set Text
                        .setContentText(updatedPackets+" Packet(s) Updated On Live.")
                        // Set Sound
                        .setSound(sound_Uri)

                        // Auto cancel the notification
                        // when clicked on it
                        .setAutoCancel(true);
        // Get a handle to the system NotificationManager
        NotificationManager manager = (NotificationManager) ApplicationClass.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // This issues the notification
        manager.notify(0, builder.build());
    }
}
