/*
 * Lists the route entries from the local database and opens a tapped entry's address in a map app.
 * onResume reloads routeList and builds a fresh RoutesAdapter, which reads that shared field when
 * binding, and switches between the list and the no-records view. Each row's click passes its
 * entry to openMap, which hands the address and PIN to any app that handles geo URIs.
 */
package com.fentevo.bharatcourier.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.R;

import java.util.List;

/**
 * The day's route: the runsheet AWBs still without a delivery status, with consignee, address and
 * PIN. A tap opens the address in the device's map app.
 */
public class RoutesActivity extends AppCompatActivity {
    RecyclerView rvRoutes;
    LinearLayout llNoRecords;
    /**
     * Shared with RoutesAdapter, which reads it in getItemCount and onBindViewHolder; replacing it
     * must be followed by a new adapter or a change notice.
     */
    List<EntryFormModel> routeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        rvRoutes = findViewById(R.id.rvRoutes);
        llNoRecords = findViewById(R.id.llNoRecords);
        rvRoutes.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means entries changed on other screens show their new state
        // when the user comes back.
        routeList = new DatabaseHandlerSelect(this).getEntryFormData("");
        llNoRecords.setVisibility(routeList.isEmpty() ? View.VISIBLE : View.GONE);
        rvRoutes.setVisibility(routeList.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter each time makes the list redraw from the routeList just loaded.
        rvRoutes.setAdapter(new RoutesAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openMap(EntryFormModel info) {
        // geo:0,0 with a q parameter asks the map app to search for the text rather than show a
        // point. Uri.encode escapes the spaces and punctuation of the address so they survive in
        // the query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(info.Address + " " + info.ConsigneePin)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No map app found.", Toast.LENGTH_SHORT).show();
        }
    }

    public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RouteHolder> {

        @Override
        public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RouteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.routes_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RouteHolder holder, int position) {
            // The entry is captured per bind, so a click opens the address of the row tapped even
            // after the holder is recycled and rebound to another position.
            final EntryFormModel info = routeList.get(position);
            holder.txtRouteAwbNo.setText("Awbno : " + info.AwbNo);
            holder.txtRouteConsignee.setText("Consignee : " + info.Consignee);
            holder.txtRouteAddress.setText("Address : " + info.Address + " - " + info.ConsigneePin);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap(info);
                }
            });
        }

        @Override
        public int getItemCount() {
            return routeList.size();
        }

        public class RouteHolder extends RecyclerView.ViewHolder {
            TextView txtRouteAwbNo, txtRouteConsignee, txtRouteAddress;

            public RouteHolder(View itemView) {
                super(itemView);
                txtRouteAwbNo = itemView.findViewById(R.id.txtRouteAwbNo);
                txtRouteConsignee = itemView.findViewById(R.id.txtRouteConsignee);
                txtRouteAddress = itemView.findViewById(R.id.txtRouteAddress);
            }
        }
    }
}
