/*
 * Drives the delivery-list screen under Robolectric and checks what it shows against the
 * EntryFormModel table. Each test logs in, opens the list from the dashboard, and waits until the
 * pending fragment has a view and the runsheet request has been answered a given number of times.
 * It then reads rows by binding the pending RecyclerView's adapter directly and compares them with
 * what DatabaseHandlerSelect returns. Tests change the server's runsheet rows, its failing flag
 * and the active network to cover repeat downloads, rows from an earlier day, delivered AWBs,
 * opening offline and server errors. The view helpers at the end assume openDeliveryList has
 * already returned, because pendingView dereferences the fragment without a null check.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.DeliveryList;
import com.fentevo.bharatcourier.Activities.DetailActivity;
import com.fentevo.bharatcourier.Activities.EntryFormActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandler;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Fragments.PendingListFragment;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeliveryListTest extends AppTestCase {
    /**
     * Opened again before each test on app, so it reads exactly the rows the screens wrote during
     * that test.
     */
    private DatabaseHandlerSelect db;

    @Before
    public void openDatabase() {
        db = new DatabaseHandlerSelect(app);
    }

    /**
     * Three AWBs are listed while the table ends with four rows, so one AWB (AWB1001) has two
     * boxes and the list shows it only once.
     */
    @Test
    public void pendingShowsDownloadedAwbsOnceForTheAgent() throws Exception {
        DashboardActivity dashboard = login();
        DeliveryList list = openDeliveryList(dashboard, 1);
        assertEquals(Arrays.asList("Awbno : AWB1001", "Awbno : AWB1002", "Awbno : AWB1003"), pendingRows(list, R.id.txtPeAwbno));
        assertEquals("Consignee : Anita Desai", pendingRows(list, R.id.txtPeConsignee).get(0));
        assertEquals(View.GONE, pendingView(list, R.id.llNoRecords).getVisibility());
        // getBagList returns every box of an AWB; index 1 is the second box, AWB1001-2. Before any
        // update it carries today's date from getCurrentDate, an empty delivery status and
        // IsUpdatedOnLive "0".
        EntryFormModel box = db.getBagList("AWB1001").get(1);
        assertEquals(Arrays.asList("AWB1001-2", "1.5", db.getCurrentDate(), "", "0", StandInServer.ECODE, "RS-1001"),
                Arrays.asList(box.BoxNo, box.BoxWeight, box.CreatedDate, box.DeliveryStatus, box.IsUpdatedOnLive, box.Ecode, box.RunSheetNo));

        // The answer count is cumulative for the test, so 2 here means this second opening got its
        // own answer. The row count and table size stay at 3 and 4, which shows the boxes were not
        // inserted twice.
        list = openDeliveryList(dashboard, 2);
        assertEquals(3, pendingRows(list, R.id.txtPeAwbno).size());
        assertEquals(4, db.getRecordCount("EntryFormModel"));
    }

    /**
     * Opens the first pending row and follows it into DetailActivity, then into EntryFormActivity,
     * checking the AWB's fields on each screen.
     */
    @Test
    public void tapShowsAwbAndBothBoxesAndEntryFormGetsItsAwb() throws Exception {
        DeliveryList list = openDeliveryList(login(), 1);
        // The holder comes from bind, so the click only reaches the activity if the adapter
        // attaches its listener while binding.
        bindPending(list, 0).itemView.performClick();
        DetailActivity detail = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Awbno : AWB1001", text(detail, R.id.txtDeAwbno));
        // The view with id txtDeRunsheetNo carries the payment-type text.
        assertEquals("Payment Type : COD", text(detail, R.id.txtDeRunsheetNo));
        assertEquals("Consignee : Anita Desai", text(detail, R.id.txtDeConsignee));
        assertEquals("Address : 12 MG Road, Pune", text(detail, R.id.txtDeConsineeAdd));
        assertEquals("Phone : 9876500001", text(detail, R.id.txtDePhone));
        assertEquals("Amount : 1500", text(detail, R.id.txtDeAmount));
        RecyclerView boxes = detail.findViewById(R.id.recDetaillist);
        List<String> shown = new ArrayList<>();
        // Binds each box position separately, as pendingRows does, so the text is read without
        // depending on which rows are laid out.
        for (int i = 0; i < boxes.getAdapter().getItemCount(); i++) {
            View row = bind(boxes, i).itemView;
            shown.add(((TextView) row.findViewById(R.id.txtBoxNo)).getText() + " " + ((TextView) row.findViewById(R.id.txtBoxWeight)).getText());
        }
        assertEquals(Arrays.asList("AWB1001-1 2.5", "AWB1001-2 1.5"), shown);

        detail.findViewById(R.id.btnDeEntryForm).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EntryFormActivity.class.getName(), next.getComponent().getClassName());
        // The runsheet number reaches the entry form only as the keyRunsheetNo extra, while the
        // AWB, consignee and amount appear in the form's views.
        assertEquals("RS-1001", next.getStringExtra("keyRunsheetNo"));
        EntryFormActivity form = open(next);
        assertEquals("AWB1001", text(form, R.id.txtEnAwbno));
        assertEquals("Anita Desai", text(form, R.id.txtEnConsignee));
        assertEquals("1500", text(form, R.id.txtEnCodAmount));
    }

    /**
     * Relaunching the app drops the rows whose CreatedDate is not today: the four stored rows
     * minus AWB1001's two boxes leave two.
     */
    @Test
    public void rowsOfAnEarlierDayAreGoneAfterTheNextLaunch() throws Exception {
        openDeliveryList(login(), 1);
        try (DatabaseHandler handler = new DatabaseHandler(app)) {
            // Writes an earlier day's date on both AWB1001 boxes through a raw writable handle.
            // The try-with-resources block closes that handler before the relaunch.
            handler.getWritableDatabase().execSQL("UPDATE EntryFormModel SET CreatedDate = '01-Jan-2020' WHERE AwbNo = 'AWB1001'");
        }
        launch();
        assertEquals(Arrays.asList("AWB1002", "AWB1003"), awbs(db.getEntryFormData("")));
        assertEquals(2, db.getRecordCount("EntryFormModel"));
    }

    /**
     * A second download adds only boxes that are not yet stored and leaves an AWB already marked
     * delivered out of the pending list.
     */
    @Test
    public void reopeningAddsOnlyNewBoxesAndKeepsDeliveredAwbsOut() throws Exception {
        DashboardActivity dashboard = login();
        openDeliveryList(dashboard, 1);
        // Marks AWB1001 delivered only in the local table, before the second download.
        new DatabaseHandlerUpdate(app).upDatePodDeliveryStatus("AWB1001", "DELIVERED");
        // Copies the fourth runsheet row, which belongs to AWB1003 as the later bag count shows,
        // and gives the copy a new box number. The next answer therefore carries exactly one box
        // that is not stored yet.
        Map<String, String> extra = new LinkedHashMap<>(server.runsheet.get(3));
        extra.put("BoxNo", "AWB1003-2");
        server.runsheet.add(extra);

        DeliveryList list = openDeliveryList(dashboard, 2);
        assertEquals(Arrays.asList("Awbno : AWB1002", "Awbno : AWB1003"), pendingRows(list, R.id.txtPeAwbno));
        assertEquals(2, db.getBagList("AWB1003").size());
        assertEquals("DELIVERED", db.getBagList("AWB1001").get(0).DeliveryStatus);
        // The four first rows plus the one new box make 5. AWB1001 keeps its DELIVERED status, so
        // existing rows were neither replaced nor added again.
        assertEquals(5, db.getRecordCount("EntryFormModel"));
    }

    /**
     * Clearing the active network info makes the app see no connection. Zero answers are awaited
     * because no runsheet request should be sent.
     */
    @Test
    public void offlineListsOnlyStoredRowsWithoutAskingTheServer() throws Exception {
        DashboardActivity dashboard = login();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DeliveryList list = openDeliveryList(dashboard, 0);
        assertEquals(View.VISIBLE, pendingView(list, R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, pendingView(list, R.id.recPendingList).getVisibility());

        // The network is restored for one download and then removed again. The second offline
        // opening lists the three stored rows, and the server recorded only the single online
        // runsheet request.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        openDeliveryList(dashboard, 1);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list = openDeliveryList(dashboard, 1);
        assertEquals(3, pendingRows(list, R.id.txtPeAwbno).size());
        assertEquals(1, queued("getDeliveryList"));
    }

    /**
     * An empty runsheet stores nothing and shows the no-records view. The failing flag then makes
     * the answer an error, which shows "Please try again." and still leaves the list empty. That
     * error answer still counts as the second answer.
     */
    @Test
    public void noRunsheetOrServerErrorLeavesPendingEmpty() throws Exception {
        DashboardActivity dashboard = login();
        server.runsheet.clear();
        DeliveryList list = openDeliveryList(dashboard, 1);
        assertEquals(View.VISIBLE, pendingView(list, R.id.llNoRecords).getVisibility());
        assertEquals(0, db.getRecordCount("EntryFormModel"));

        server.failing = true;
        list = openDeliveryList(dashboard, 2);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pendingView(list, R.id.llNoRecords).getVisibility());
    }

    /**
     * answers is the total number of runsheet answers that have finished so far in the test, not
     * the number for this one opening. Waiting for pending(list) to be non-null ensures the
     * fragment's views exist before callers read them.
     */
    private DeliveryList openDeliveryList(DashboardActivity dashboard, int answers) throws Exception {
        dashboard.findViewById(R.id.btnDeliveryList).performClick();
        DeliveryList list = open(waitForStarted(dashboard));
        waitUntil("pending list and " + answers + " runsheet answer(s)", () -> pending(list) != null && finished("getDeliveryList") == answers);
        return list;
    }

    /**
     * Returns the first PendingListFragment whose view has been created, or null. openDeliveryList
     * uses that null as "not ready yet".
     */
    private static PendingListFragment pending(DeliveryList list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof PendingListFragment && f.getView() != null) {
                return (PendingListFragment) f;
            }
        }
        return null;
    }

    private static View pendingView(DeliveryList list, int id) {
        return pending(list).getView().findViewById(id);
    }

    /**
     * Creates and binds a new holder outside the RecyclerView's own layout, so a row can be read
     * whether or not it is attached. Each call builds a separate holder.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static RecyclerView.ViewHolder bindPending(DeliveryList list, int position) {
        return bind((RecyclerView) pendingView(list, R.id.recPendingList), position);
    }

    /**
     * Returns one string per adapter position, taken from the TextView with the given id. The list
     * is empty when the adapter has no items.
     */
    private static List<String> pendingRows(DeliveryList list, int field) {
        List<String> rows = new ArrayList<>();
        int count = ((RecyclerView) pendingView(list, R.id.recPendingList)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            rows.add(((TextView) bindPending(list, i).itemView.findViewById(field)).getText().toString());
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the order of the rows, so assertions compare the listing order as well as the AWB set.
     */
    private static List<String> awbs(List<EntryFormModel> rows) {
        List<String> awbs = new ArrayList<>();
        for (EntryFormModel row : rows) {
            awbs.add(row.AwbNo);
        }
        return awbs;
    }
}
