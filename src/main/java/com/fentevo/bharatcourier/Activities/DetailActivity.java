/*
 * Shows one shipment's details, which arrive as Intent extras, lists that shipment's boxes from
 * the local database by AWB number, and hands the shipment on to the entry form. onCreate reads
 * the extras first and binds them to labelled text views. It then loads the box rows for the AWB
 * number and gives them to the nested adapter. The Entry Form button forwards a subset of the same
 * extras and closes this screen. The adapter keeps the list it is given, so the rows show the
 * database as it was read at creation.
 */
package com.fentevo.bharatcourier.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Fragments.PendingListFragment;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.util.List;

/**
 * The upper-case String fields hold the raw extra values, and each matching TextView shows one of
 * them after a label prefix.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    String AWBNO;
    TextView AwBno;
    String PAYMENTTYPE;
    TextView PaymentType;
    String CONSIGNEE;
    TextView Consignee;
    String CONSINEEADDRESS;
    TextView ConsigneeAddress;
    String PHONE;
    TextView Phone;
    String AMOUNT;
    TextView Amount;

    Button EntryFormButton;

    ProgressDialog dialog;


    RecyclerView recDetaillist;
    RecyclerView.LayoutManager linearLayoutManager;
    DetailListAdapter detailListAdapter;

    /**
     * Created in onCreate before any query; getBagList depends on it.
     */
    DatabaseHandlerSelect dbSelect;
    /**
     * Rows for AWBNO, held by reference both here and by the adapter.
     */
    List<EntryFormModel> detailList;
    String runsheetno;
    private static final String TAG = PendingListFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        dbSelect = new DatabaseHandlerSelect(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The subtitle shows the version string kept by SharedPreferenceManager.
            getSupportActionBar().setSubtitle("App Version: " + SharedPreferenceManager.getAndroidVersion(this));
        }

        // An extra missing from the Intent leaves its field null, and string concatenation then
        // shows it as, for example, "Phone : null".
        if (getIntent() != null) {
            AWBNO = getIntent().getStringExtra("keyAwbno");
            // The runsheet number is not shown; it is only passed on to the entry form.
            PAYMENTTYPE = getIntent().getStringExtra("keyPaymentType");
            CONSIGNEE = getIntent().getStringExtra("keyConsignee");
            CONSINEEADDRESS = getIntent().getStringExtra("keyaddress");
            PHONE = getIntent().getStringExtra("keyphone");
            AMOUNT = getIntent().getStringExtra("keyAmount");
            runsheetno = getIntent().getStringExtra("keyRunsheetNo");
        }

        dialog = new ProgressDialog(this);

        AwBno = findViewById(R.id.txtDeAwbno);
        PaymentType = findViewById(R.id.txtDeRunsheetNo);
        Consignee = findViewById(R.id.txtDeConsignee);
        ConsigneeAddress = findViewById(R.id.txtDeConsineeAdd);
        Phone = findViewById(R.id.txtDePhone);
        Amount = findViewById(R.id.txtDeAmount);
        EntryFormButton = findViewById(R.id.btnDeEntryForm);

        AwBno.setText("Awbno : " + AWBNO);
        PaymentType.setText("Payment Type : " + PAYMENTTYPE);
        Consignee.setText("Consignee : " + CONSIGNEE);
        // A stored literal "null", in any letter case, is shown as an empty address, so the line
        // reads "Address : " with nothing after it.
        ConsigneeAddress.setText("Address : " + (CONSINEEADDRESS.equalsIgnoreCase("null") ? "" : CONSINEEADDRESS));
        Phone.setText("Phone : " + PHONE);
        Amount.setText("Amount : " + AMOUNT);

        EntryFormButton.setOnClickListener(this);

        recDetaillist = findViewById(R.id.recDetaillist);
        linearLayoutManager = new LinearLayoutManager(this);
        recDetaillist.setLayoutManager(linearLayoutManager);

        // Each EntryFormModel returned for this AWB number becomes one list row.
        detailList = dbSelect.getBagList(AWBNO);
        detailListAdapter = new DetailListAdapter(this, detailList);
        recDetaillist.setAdapter(detailListAdapter);

        detailListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the entry-form button is registered with this listener, so any other id falls
        // through with no action.
        if (v.getId() == R.id.btnDeEntryForm) {
            // The extra keys must match what EntryFormActivity reads.
            Intent i = new Intent(this, EntryFormActivity.class);
            i.putExtra("keyAwbno", AWBNO);
            i.putExtra("keyConsignee", CONSIGNEE);
            i.putExtra("keyAmount", AMOUNT);
            i.putExtra("keyPaymentType", PAYMENTTYPE);
            i.putExtra("keyRunsheetNo", runsheetno);
            startActivity(i);
            // finish removes this screen from the back stack, so Back from the entry form does not
            // come back here.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks TelephonyManager for the device ID; if the lookup throws, the message is logged and the
     * initial empty string is returned instead.
     */
    public String getIMEINo() {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return deviceId;
    }

    /**
     * Binds each EntryFormModel in the given list to one detaillist_row, position for position;
     * the list is held by reference, not copied.
     */
    public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.DetailListHolder> {

        private Context ctx;
        private List<EntryFormModel> detailDtaList;

        public DetailListAdapter(Context ctx, List<EntryFormModel> detailList) {
            this.ctx = ctx;
            this.detailDtaList = detailList;
        }

        @Override
        public DetailListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself, while the parent
            // still supplies the layout params.
            View view = layoutInflater.inflate(R.layout.detaillist_row, parent, false);
            return new DetailListHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailListHolder holder, int position) {
            // position runs from 0 to getItemCount() - 1, and the row shows the box number and
            // weight of the model at that index.
            EntryFormModel entryFormModel = detailDtaList.get(position);
            holder.txtBoxNo.setText(entryFormModel.BoxNo);
            holder.txtBoxWeight.setText(entryFormModel.BoxWeight);
        }

        @Override
        public int getItemCount() {
            return detailDtaList.size();
        }

        /**
         * Delegates to the default, so every row uses one view type and one holder class.
         */
        @Override
        public int getItemViewType(final int position) {

            return super.getItemViewType(position);
        }

        /**
         * Caches the row's two TextViews so that binding does not repeat findViewById.
         */
        public class DetailListHolder extends RecyclerView.ViewHolder {
            TextView txtBoxNo, txtBoxWeight;

            public DetailListHolder(View itemView) {
                super(itemView);
                txtBoxNo = itemView.findViewById(R.id.txtBoxNo);
                txtBoxWeight = itemView.findViewById(R.id.txtBoxWeight);
            }
        }
    }
}
