/*
 * Shows the agent's pending deliveries. onCreateView draws the list from the database at once;
 * then, if a network is connected, it queues a GET of the runsheet, stores the new boxes and draws
 * the list again. The request carries TAG so onDestroyView can cancel it, and the response still
 * checks isAdded before touching views. Tapping a row opens DetailActivity with that entry's
 * fields as extras.
 */
package com.fentevo.bharatcourier.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.Activities.DetailActivity;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.Database.DatabaseHandlerInsert;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists today's runsheet entries that have no delivery status yet. When connected it first
 * downloads the agent's runsheet and stores the boxes not stored yet.
 */
public class PendingListFragment extends Fragment {
    /**
     * Tag for this fragment's requests in the shared queue; onDestroyView cancels by it.
     */
    public static final String TAG = "PendingListFragment";
    View view;
    LinearLayout llNoRecords;
    private RecyclerView recPendingList;
    /**
     * Replaced on every togglePendingList call, and the adapter holds this same list.
     */
    private List<EntryFormModel> pendingDtaList;
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerInsert dbInsert;
    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending_list, container, false);
        llNoRecords = view.findViewById(R.id.llNoRecords);
        recPendingList = view.findViewById(R.id.recPendingList);
        recPendingList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The three helpers are separate SQLiteOpenHelper objects over the same database file.
        dbSelect = new DatabaseHandlerSelect(getActivity());
        dbInsert = new DatabaseHandlerInsert(getActivity());
        cd = new ConnectionDetector(getActivity());
        // Drawing first means stored entries show even when offline or while the download is still
        // running.
        togglePendingList();
        if (cd.isConnectingToInternet()) {
            downloadDeliveryList();
        }
        return view;
    }

    /**
     * Reads entries with an empty status, one per AWB, and switches between the list and the empty
     * panel. A new adapter replaces the old one on each call instead of notifying it of changes.
     */
    public void togglePendingList() {
        pendingDtaList = dbSelect.getEntryFormData("");
        if (pendingDtaList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recPendingList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recPendingList.setVisibility(View.GONE);
        }
        recPendingList.setAdapter(new PendingListAdapter(getActivity(), pendingDtaList));
    }

    public void downloadDeliveryList() {
        // The agent's ECode travels in the UserCode header set in getHeaders below, not in the
        // URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://cms.courier.example/Api/WebApi_CourierCMS/getDeliveryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON array throws, lands in the catch and
                            // leaves the table unchanged.
                            JSONArray jsonArray = new JSONArray(response);
                            // [{"Error": ...}] means no runsheet for this agent today.
                            if (jsonArray.length() == 0 || jsonArray.getJSONObject(0).has("Error")) {
                                return;
                            }
                            // Items are collected first so the whole download goes into one insert
                            // call, which is one transaction.
                            List<EntryFormModel> downloaded = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                EntryFormModel model = new EntryFormModel();
                                // getString throws when AwbNo is missing, which drops the whole
                                // download, not just that item. The other keys use optString,
                                // which gives '' when a key is absent, or "0" for Amount.
                                model.AwbNo = obj.getString("AwbNo");
                                model.BoxNo = obj.optString("BoxNo");
                                model.BoxWeight = obj.optString("BoxWeight");
                                model.Consignee = obj.optString("Consignee");
                                model.Address = obj.optString("Address");
                                model.ConsigneePin = obj.optString("ConsigneePin");
                                model.Phone = obj.optString("Phone");
                                model.Amount = obj.optString("Amount", "0");
                                model.PaymentType = obj.optString("PaymentType");
                                model.RunSheetNo = obj.optString("RunSheetNo");
                                downloaded.add(model);
                            }
                            // Volley delivers responses on the main thread, so this insert runs
                            // there. Boxes already stored are skipped, so reopening the screen
                            // does not duplicate rows.
                            dbInsert.addRecordInEntryFormTable(downloaded, SharedPreferenceManager.getECode(getActivity()));
                            // The answer can arrive after the fragment is detached; the data is
                            // stored either way, but views are touched only while attached.
                            if (isAdded()) {
                                togglePendingList();
                            }
                        } catch (Exception e) {
                            // Any failure is only logged, and the list keeps what was drawn
                            // before.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity can be null once the fragment is detached, so the toast is shown
                // only while it is added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the ECode is read at that
                // moment, and a null ECode is sent as ''.
                Map<String, String> headers = new HashMap<>();
                String ecode = SharedPreferenceManager.getECode(getActivity());
                headers.put("UserCode", ecode == null ? "" : ecode);
                return headers;
            }
        };
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by TAG stops responses still pending for a view that no longer exists.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * A non-static inner class, so the click listener can call the fragment's startActivity.
     */
    public class PendingListAdapter extends RecyclerView.Adapter<PendingListAdapter.PendingListHolder> {
        private Context ctx;
        private List<EntryFormModel> pendingDtaList;

        public PendingListAdapter(Context ctx, List<EntryFormModel> pendingDtaList) {
            this.ctx = ctx;
            // Keeps the list it was given, the same object the fragment holds.
            this.pendingDtaList = pendingDtaList;
        }

        @Override
        public PendingListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PendingListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pendinglist_row, parent, false));
        }

        @Override
        public void onBindViewHolder(PendingListHolder holder, int position) {
            // Final so the click listener below captures this row's entry rather than a later
            // position.
            final EntryFormModel info = pendingDtaList.get(position);
            holder.AwBno.setText("Awbno : " + info.AwbNo);
            holder.Consignee.setText("Consignee : " + info.Consignee);
            holder.Address.setText("Address : " + info.Address);
            holder.Phone.setText("Phone : " + info.Phone);
            holder.Amount.setText("Amount : " + info.Amount);
            // The entry travels as separate extras under these key strings, not as a row id, so
            // the detail screen gets the values as they were when the list was drawn.
            holder.linearcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, DetailActivity.class);
                    intent.putExtra("keyAwbno", info.AwbNo);
                    intent.putExtra("keyPaymentType", info.PaymentType);
                    intent.putExtra("keyConsignee", info.Consignee);
                    intent.putExtra("keyaddress", info.Address);
                    intent.putExtra("keyphone", info.Phone);
                    intent.putExtra("keyAmount", info.Amount);
                    intent.putExtra("keyRunsheetNo", info.RunSheetNo);
                    // The fragment's startActivity launches the screen from its host activity.
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the list given at construction; the adapter never reloads it.
            return pendingDtaList.size();
        }

        public class PendingListHolder extends RecyclerView.ViewHolder {
            TextView AwBno, Consignee, Address, Phone, Amount;
            LinearLayout linearcontent;

            /**
             * The ids come from the pendinglist_row layout inflated in onCreateViewHolder.
             */
            public PendingListHolder(View itemView) {
                super(itemView);
                AwBno = itemView.findViewById(R.id.txtPeAwbno);
                Consignee = itemView.findViewById(R.id.txtPeConsignee);
                Address = itemView.findViewById(R.id.txtPeAddress);
                Phone = itemView.findViewById(R.id.txtPePhone);
                Amount = itemView.findViewById(R.id.txtPeAmount);
                linearcontent = itemView.findViewById(R.id.linearcontent);
            }
        }
    }
}
