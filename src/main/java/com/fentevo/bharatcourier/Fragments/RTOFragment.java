/*
 * Lists the locally stored entries whose status is "RTO" and lets the user upload a single record
 * to the server. onCreateView builds the helpers and the list. Each row's button checks the
 * connection, stores that row's AwbNo in the shared awbNo field and calls saveDataOnLive, which
 * loads the matching pending records from the local database and posts each one through Volley.
 * When a reply has Status "1", the record is marked in the local database, the delivered list or
 * this list is rebuilt through the static instance fields, and a notification shows the running
 * count.
 */
package com.fentevo.bharatcourier.Fragments;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

public class RTOFragment extends Fragment {
    /**
     * Used as the Volley request tag when each upload is queued.
     */
    public static final String TAG="RTOFragment";
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;
    EntryFormModel info ;
    ConnectionDetector cd;
    ProgressDialog dialog;
    LinearLayout llNoRecords;
    AlertDialogManager alertDialog;
    /**
     * Static handle that upload replies use to rebuild this list. It is set in both onStart and
     * onCreateView, so it points at the fragment that most recently ran either one.
     */
    public static RTOFragment instance;
    private RecyclerView recRtoList;
    RecyclerView.LayoutManager linearLayoutManager;
    /**
     * Reloads put a new list object in this field rather than filling the old one, and the adapter
     * built afterwards gets that new list.
     */
    private List<EntryFormModel> RtodDtaList;
    /**
     * Holds the records fetched for upload by saveDataOnLive, which puts a new list here each
     * time.
     */
    List<EntryFormModel> updateList=new ArrayList<>();
    /**
     * Set by a row button just before saveDataOnLive runs. A blank value makes saveDataOnLive
     * fetch every pending record instead of one AWB.
     */
    String awbNo;
    /**
     * Only ever incremented, on each successful reply. The notification therefore shows the total
     * since the fragment was created: after three successful replies its text reads "3 Packet(s)
     * Updated On Live."
     */
    int updatedPackets=0;
    View view;
    @Override
    public void onStart() {
        super.onStart();
        // Reassigning here lets the static instance point back at this fragment once it is started
        // again.
        instance =this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view =inflater.inflate(R.layout.fragment_rto, container,
                false);
        instance=this;
        RtodDtaList = new ArrayList<>();
        cd = new ConnectionDetector(getActivity());
        // Not cancelable, so the user cannot dismiss it while a request is running. It is closed
        // by the response handler, the error handler, or the branch where no record is found.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dbSelect = new DatabaseHandlerSelect(getActivity());
        dbDelete = new DatabaseHandlerDelete(getActivity());
        dbUpdate = new DatabaseHandlerUpdate(getActivity());
        info=new EntryFormModel();
        llNoRecords=view.findViewById(R.id.llNoRecords);
        recRtoList = view. findViewById(R.id.recRtolist);
        // Loads status "RTO", the one the entry form's RTO path writes, as toggleRtoList does.
        // Exactly one of the empty panel and the list is made visible.
        RtodDtaList=dbSelect.getEntryFormData("RTO");

        if (RtodDtaList.size()>0){
            llNoRecords.setVisibility(View.GONE);
            recRtoList.setVisibility(View.VISIBLE);

        }else{
            llNoRecords.setVisibility(View.VISIBLE);
            recRtoList.setVisibility(View.GONE);
        }


        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recRtoList.setLayoutManager(linearLayoutManager);
        // The adapter reads the same list object that the visibility check just looked at.
        rtoListAdapter = new RTOListAdapter(RTOFragment.this.getContext(), RtodDtaList);
        recRtoList.setAdapter(rtoListAdapter);
        rtoListAdapter.notifyDataSetChanged();

        return view;
    }
    /**
     * Repeats the loading steps from onCreateView: it rereads the database and builds a new
     * adapter rather than updating the old one. It uses views found in onCreateView, so it only
     * works after that method has run.
     */
    public void toggleRtoList(){
        RtodDtaList=dbSelect.getEntryFormData("RTO");
        if (RtodDtaList.size()>0){
            llNoRecords.setVisibility(View.GONE);
            recRtoList.setVisibility(View.VISIBLE);

        }else{
            llNoRecords.setVisibility(View.VISIBLE);
            recRtoList.setVisibility(View.GONE);
        }


        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recRtoList.setLayoutManager(linearLayoutManager);
        rtoListAdapter = new RTOListAdapter(RTOFragment.this.getContext(), RtodDtaList);
        recRtoList.setAdapter(rtoListAdapter);
        rtoListAdapter.notifyDataSetChanged();

    }
    /**
     * Replaced on every reload. Code holding an older reference keeps the adapter for the previous
     * list.
     */
    public RTOFragment.RTOListAdapter rtoListAdapter;
    /**
     * An inner, non-static class, so row clicks can reach the fragment's cd, dialog and awbNo
     * fields and its saveDataOnLive method.
     */
    public class RTOListAdapter extends RecyclerView.Adapter<RTOListAdapter.RtoListHolder> {
        public List<EntryFormModel> RtoDtaList;
        public Context ctx;
        public RTOListAdapter(Context context, List<EntryFormModel> RtoListData) {
            this.ctx=context;
            // Keeps the list reference passed in. Item count and binding follow whatever that list
            // holds.
            this.RtoDtaList = RtoListData;

        }

        @Override
        public RtoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rtolist_row, parent, false);
            return new RtoListHolder(view);
        }

        @Override
        public void onBindViewHolder(RtoListHolder holder, int position) {
            // This local info shadows the fragment's info field. The click listener below captures
            // this row's record.
            final EntryFormModel info= RtoDtaList.get(position);
            holder.AwBno.setText("Awbno : " + info.AwbNo);
            holder.Amount.setText("Amount : " + info.Amount);
            holder.Address.setText("Address : " + info.Address);
            holder.Phone.setText("Phone : " + info.Phone);
            // Only "0", in any case, shows NO. Every other value shows YES.
            holder.IsUpdatedOnLive.setText("IsUpdatedOnLive : "+(info.IsUpdatedOnLive.equalsIgnoreCase("0") ? "NO" : "YES"));
            // A new listener is set on every bind. A recycled holder therefore uploads the record
            // of the row it now shows, not the row it showed before.
            holder.btnRtouploadLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(cd.isConnectingToInternet()) {
                        if(dialog!=null){
                            dialog.show();
                        }
                        // The AWB is handed over through the field because saveDataOnLive takes no
                        // arguments.
                        awbNo = info.AwbNo;
                        saveDataOnLive();

                    } else {
                        Toast.makeText(getActivity(), "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if(info.IsUpdatedOnLive!=null){
                // "1" marks a record already sent: red button and orange row. Other values get a
                // blue button and a plain row.
                if(info.IsUpdatedOnLive.equalsIgnoreCase("1")){
                    holder.btnRtouploadLive.setBackgroundColor(Color.RED);
                    holder.linearcontent.setBackgroundColor(Color.argb(255, 225, 142, 41));
                } else {
                    holder.btnRtouploadLive.setBackgroundColor(Color.BLUE);
                    holder.linearcontent.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }


        @Override
        public int getItemCount() {
            return RtoDtaList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default, so every row uses the one rtolist_row layout.
            return super.getItemViewType(position);
        }


        public class RtoListHolder extends RecyclerView.ViewHolder {

            TextView AwBno,Amount,Address,Phone,IsUpdatedOnLive;
            Button btnRtouploadLive;
            LinearLayout linearcontent;

            public RtoListHolder(View view) {
                super(view);
                AwBno = view.findViewById(R.id.txtRtAwbno);
                Amount = view.findViewById(R.id.txtRtInvoiceAmount);
                Address = view.findViewById(R.id.txtRtAddress);
                Phone = view.findViewById(R.id.txtRtPhone);
                IsUpdatedOnLive = view.findViewById(R.id.txtRtIsUpdatedOnLive);
                btnRtouploadLive =  view.findViewById(R.id.btnRtolist);
                linearcontent = view.findViewById(R.id.linearcontent);
            }
        }
    }

    /**
     * Fetches pending records: all of them when awbNo is blank, otherwise only those for that AWB.
     * Each record becomes its own asynchronous POST. Every reply closes the dialog, so with three
     * records the dialog closes after the first reply, while the other two are still counted as
     * they arrive.
     */
    public void saveDataOnLive()
    {
        if(awbNo.trim().isEmpty()){
            // Clearing empties the previous list object before the field is pointed at the new
            // result.
            updateList.clear();
            updateList=dbSelect.getPODInsertedResultOnLive();
        }else {
            updateList.clear();
            updateList=dbSelect.getPODInsertedResultOnLive(awbNo);
        }

        // An empty result sends nothing. The dialog is closed and a toast says the AWB is already
        // updated.
        if(updateList.size()> 0 ){
            for (int i=0;i<updateList.size();i++) {
                // A final copy, so the anonymous getParams below can read this record when Volley
                // builds the request body.
                final EntryFormModel info = updateList.get(i);
                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cms.example/Api/WebApi_CourierCMS/updatePod",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                if(dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                // A null or blank reply is ignored after the dialog is closed, and
                                // the local record is left unmarked.
                                if(response!=null && !response.trim().isEmpty()){
                                    try {
                                        JSONArray jsonArray= new JSONArray(response);
                                        // Only the first object in the returned array is read.
                                        if(jsonArray.length()>0){
                                            if(jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")){
                                                updatedPackets++;
                                                // The record is marked using the AwbNo the server
                                                // returns, not the local one.
                                                dbUpdate.upDatePodDeliver(jsonArray.getJSONObject(0).getString("AwbNo"));
                                                // A "Delivered" status, in any case, rebuilds the
                                                // delivered list. Any other status rebuilds this RTO
                                                // list.
                                                if (jsonArray.getJSONObject(0).getString("DeliveryStatus").equalsIgnoreCase("Delivered")){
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
                                                // Shows the server's Result text when Status is not
                                                // "1".
                                                Toast.makeText(getActivity(), jsonArray.getJSONObject(0).getString("Result"), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }catch (Exception e){
                                        // A malformed reply is logged and reported, and the local
                                        // record is not marked as updated.
                                        e.printStackTrace();
                                        Toast.makeText(ApplicationClass.getInstance(), "Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.getMessage();
                                if(dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                // The application context, as the reply may come after this
                                // fragment has left its activity.
                                Toast.makeText(ApplicationClass.getInstance(), "Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                ){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("AWBNo",info.AwbNo);
                        params.put("Delivery_Status",info.DeliveryStatus);
                        params.put("RCName", info.RcName);
                        params.put("RcRelation",info.RcRelation);
                        params.put("RcPhoneNo",info.RcPhone);
                        params.put("RcTime",info.RcTime);
                        params.put("Rto_Reason",info.RcRemark);
                        params.put("DeliveryBoy",info.Ecode);
                        params.put("PodImage", info.Image);
                        params.put("Signature",info.Signature);
                        return params;
                    }
                };

                // Queued on the application-wide queue, so the request does not depend on this
                // fragment's view.
                ApplicationClass.getInstance().addToRequestQueue(postRequest, TAG);
            }
        }else{
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), "This AwbNo. is already Updated.",   Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Builds an auto-cancelling notification with the default sound whose text reports
     * updatedPackets. It is called once for each successful reply.
     */
    public  void Notification(){
        long when = (new Date().getTime()/1000L) % Integer.MAX_VALUE;
        NotificationCompat.Builder mBuilder;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The application context, as the reply may come after this fragment has left its
        // activity.
        mBuilder = new NotificationCompat.Builder(ApplicationClass.getInstance())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setTicker("Parcel Express App")
                .setContentTitle("Parcel Express App").setContentText(updatedPackets+" Packet(s) Updated On Live.")
                .setSound(alarmSound)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) ApplicationClass.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the last one, so only the latest
        // cumulative count stays visible.
        manager.notify(0, mBuilder.build());
    }
}
