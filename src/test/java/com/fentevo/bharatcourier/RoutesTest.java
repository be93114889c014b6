/*
 * Checks the routes list built from runsheet rows in the local database. It lists only AWBs that
 * have no delivery status yet, opens a map search for a row's address, and switches to the
 * no-records view once every AWB has a status. One test fills the database through the Delivery
 * List download after login. The other inserts a row directly and builds RoutesActivity with
 * Robolectric.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.RoutesActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerInsert;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class RoutesTest extends AppTestCase {

    @Test
    public void routesListsUndeliveredAwbsOfTheDownloadedRunsheetAndOpensTheMap() throws Exception {
        DashboardActivity dashboard = login();
        dashboard.findViewById(R.id.btnDeliveryList).performClick();
        open(waitForStarted(dashboard));
        // Opening the delivery list starts the runsheet download; the routes screen reads only the
        // local table, so the test waits until its four rows are stored.
        waitUntil("the runsheet download", () -> new DatabaseHandlerSelect(app).getRecordCount("EntryFormModel") == 4);
        // Giving AWB1002 a status takes it off the routes, leaving AWB1001 and AWB1003 in that
        // order.
        new DatabaseHandlerUpdate(app).upDatePodDeliveryStatus("AWB1002", "DELIVERED");

        dashboard.findViewById(R.id.btnRoutes).performClick();
        RoutesActivity routes = open(waitForStarted(dashboard));
        RecyclerView list = routes.findViewById(R.id.rvRoutes);
        // Runs pending main-thread work so the RecyclerView has laid out its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        assertEquals("Awbno : AWB1001", text(list.getChildAt(0), R.id.txtRouteAwbNo));
        assertEquals("Consignee : Anita Desai", text(list.getChildAt(0), R.id.txtRouteConsignee));
        assertEquals("Address : 12 MG Road, Pune - 411001", text(list.getChildAt(0), R.id.txtRouteAddress));
        assertEquals("Awbno : AWB1003", text(list.getChildAt(1), R.id.txtRouteAwbNo));

        list.getChildAt(1).performClick();
        Intent map = shadowOf(routes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The row's address is URI-encoded after the geo:0,0?q= prefix, which asks a map app to
        // search by that text rather than by coordinates.
        assertEquals("geo:0,0?q=" + Uri.encode("7 Anna Salai, Chennai 600002"), map.getData().toString());
    }

    @Test
    public void routesShowNoRecordsOnceEveryAwbHasAStatus() {
        EntryFormModel box = new EntryFormModel();
        box.AwbNo = "AWB1003";
        box.BoxNo = "AWB1003-1";
        box.Consignee = "Meera Iyer";
        box.Address = "7 Anna Salai, Chennai";
        // Writes one box straight into the entry-form table, tagged with the employee code,
        // without logging in or downloading.
        new DatabaseHandlerInsert(app).addRecordInEntryFormTable(List.of(box), StandInServer.ECODE);
        ActivityController<RoutesActivity> controller = Robolectric.buildActivity(RoutesActivity.class).setup();
        RoutesActivity routes = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, routes.findViewById(R.id.rvRoutes).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.llNoRecords).getVisibility());

        // Any status, here RTO rather than DELIVERED, takes the AWB off the routes.
        new DatabaseHandlerUpdate(app).upDatePodDeliveryStatus("AWB1003", "RTO");
        // The list is rebuilt on resume, so pausing and resuming is enough to show the change.
        controller.pause().resume();

        assertEquals(View.GONE, routes.findViewById(R.id.rvRoutes).getVisibility());
        assertEquals(View.VISIBLE, routes.findViewById(R.id.llNoRecords).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
