/*
 * Writes models into the shared database through valuesOf, which maps each public field to the
 * column of the same name. The master-table methods only choose a table and pass the list to
 * addRecords. The login and runsheet methods first stamp rows with today's date and the flags that
 * the select and delete helpers later filter on.
 */
package com.fentevo.bharatcourier.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fentevo.bharatcourier.Models.BranchMaster;
import com.fentevo.bharatcourier.Models.ClientMaster;
import com.fentevo.bharatcourier.Models.DestinationMaster;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.Models.PODUser;
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.Models.RcRemarks;

import java.util.List;

/**
 * Insert helpers over the local tables. Each list is written in one transaction.
 */
public class DatabaseHandlerInsert extends DatabaseHandler {
    public DatabaseHandlerInsert(Context context) {
        super(context);
    }

    public void addRecordInClientTable(List<ClientMaster> list) {
        addRecords("ClientMaster", list);
    }

    public void addRecordInDestinationTable(List<DestinationMaster> list) {
        addRecords("DestinationMaster", list);
    }

    public void addRecordInBranchTable(List<BranchMaster> list) {
        addRecords("BranchMaster", list);
    }

    public void addRecordInPacketStatusTable(List<PacketStatusMaster> list) {
        addRecords("PacketStatusMaster", list);
    }

    public void addRecordInRcRelationTable(List<RcRelation> list) {
        addRecords("RcRelationMaster", list);
    }

    public void addRecordInRcRemarksTable(List<RcRemarks> list) {
        addRecords("RcRemarksMaster", list);
    }

    public void addRecordInPaymentModeTable(List<PaymentModeInfo> list) {
        addRecords("PaymentModeMaster", list);
    }

    /**
     * Stores the user as the row of today, logged in.
     */
    public long addRecordIntoLogin(PODUser podUser) {
        // The puts below run after valuesOf, so today's date and status "1" replace whatever the
        // model held in those fields.
        ContentValues values = valuesOf(podUser);
        values.put("CreatedDate", getCurrentDate());
        values.put("LoggedInStatus", "1");
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return getWritableDatabase().insert("LoginDetail", null, values);
    }

    /**
     * Stores the downloaded runsheet boxes not stored yet (same AwbNo and BoxNo) as rows of today,
     * with no delivery status, not uploaded, for the given agent. Returns how many were added.
     */
    public int addRecordInEntryFormTable(List<EntryFormModel> list, String ecode) {
        SQLiteDatabase db = getWritableDatabase();
        String today = getCurrentDate();
        int added = 0;
        // One transaction stores the whole list at once and avoids a commit per row. The duplicate
        // check inside it also sees boxes inserted earlier in the same loop.
        db.beginTransaction();
        try {
            for (EntryFormModel model : list) {
                // A box counts as stored when AwbNo matches and BoxNo matches, with null treated
                // as ''. For example, a repeat download carrying AWB A1 box 2 skips that box but
                // adds A1 box 3.
                if (DatabaseUtils.queryNumEntries(db, "EntryFormModel", "AwbNo = ? AND IFNULL(BoxNo, '') = ?",
                        new String[]{model.AwbNo, model.BoxNo == null ? "" : model.BoxNo}) > 0) {
                    continue;
                }
                // The models in the caller's list are changed in place.
                model.CreatedDate = today;
                // '' is the status getEntryFormData reads as pending.
                model.DeliveryStatus = "";
                // '0' marks the row as not yet uploaded, which is what the pending-upload query
                // looks for.
                model.IsUpdatedOnLive = "0";
                model.Ecode = ecode;
                db.insert("EntryFormModel", null, valuesOf(model));
                added++;
            }
            // Without this call, endTransaction rolls back every row. An exception in the loop
            // skips it, so none of the list is kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Rows go in as given with no duplicate check, so writing the same list twice stores it twice.
     */
    private void addRecords(String table, List<?> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object model : list) {
                db.insert(table, null, valuesOf(model));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
