/*
 * Reads the shared database back into models through rowsOf. The runsheet queries group the
 * per-box rows of EntryFormModel by AwbNo so each AWB appears once, while getBagList returns every
 * box of one AWB. The upload queries also fill in the fields the upload sends, and the master
 * lists are read whole in Id order.
 */
package com.fentevo.bharatcourier.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fentevo.bharatcourier.Models.BranchMaster;
import com.fentevo.bharatcourier.Models.ClientMaster;
import com.fentevo.bharatcourier.Models.DestinationMaster;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.Models.RcRemarks;

import java.util.List;

/**
 * Read helpers over the local tables. Lists come back in the order the rows were inserted.
 */
public class DatabaseHandlerSelect extends DatabaseHandler {
    /**
     * Saved POD entries (isupdate "1") not yet uploaded, one per AWB (its first box).
     */
    private static final String PENDING_UPLOAD = "SELECT *, MIN(Id) FROM EntryFormModel"
            + " WHERE isupdate = '1' AND IFNULL(IsUpdatedOnLive, '0') = '0'";

    public DatabaseHandlerSelect(Context context) {
        super(context);
    }

    /**
     * Row count of the named table; the name comes from the app's code, never from input.
     */
    public int getRecordCount(String table) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    /**
     * True when the stored login row has this user id (ECode) and password.
     */
    public boolean ValidateUser(String userId, String password) {
        // The values are bound as parameters, not concatenated into the SQL. Returns false while
        // LoginDetail is empty.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "LoginDetail", "ECode = ? AND UserPassword = ?",
                new String[]{userId, password}) > 0;
    }

    /**
     * The logged-in user's ECode, or "" when nobody is logged in.
     */
    public String getUserID() {
        // When more than one login row exists, the oldest one wins.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ECode FROM LoginDetail ORDER BY Id LIMIT 1", null);
        try {
            // Both a missing row and a NULL ECode give ''.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the same value as getUserID under another name.
     */
    public String GetEcode() {
        return getUserID();
    }

    /**
     * The runsheet entries with this delivery status ("" for those not yet delivered), one per AWB
     * (its first box), with Address and IsUpdatedOnLive never null.
     */
    public List<EntryFormModel> getEntryFormData(String status) {
        // Under SQLite's bare-column rule, a grouped query with MIN(Id) takes the other columns of
        // * from the row holding the smallest Id. For example, boxes with Id 5 and 9 of one AWB
        // yield row 5. The extra MIN(Id) column matches no field, so rowsOf ignores it.
        List<EntryFormModel> entries = rowsOf(getReadableDatabase().rawQuery("SELECT *, MIN(Id) FROM EntryFormModel"
                + " WHERE IFNULL(DeliveryStatus, '') = ? GROUP BY AwbNo ORDER BY MIN(Id)", new String[]{status}), EntryFormModel.class);
        for (EntryFormModel entry : entries) {
            // The list screen concatenates Address into its text, so a null would otherwise show
            // as "null".
            entry.Address = entry.Address == null ? "" : entry.Address;
            // '0' is the not-uploaded value the insert stores.
            entry.IsUpdatedOnLive = entry.IsUpdatedOnLive == null ? "0" : entry.IsUpdatedOnLive;
        }
        return entries;
    }

    /**
     * The boxes of one AWB.
     */
    public List<EntryFormModel> getBagList(String awbNo) {
        // No grouping here, so every box of the AWB comes back in insertion order.
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM EntryFormModel WHERE AwbNo = ? ORDER BY Id",
                new String[]{awbNo}), EntryFormModel.class);
    }

    public List<EntryFormModel> getPODInsertedResultOnLive() {
        // PENDING_UPLOAD stops before GROUP BY so the one-AWB overload can add its own AND
        // condition first.
        return forUpload(rowsOf(getReadableDatabase().rawQuery(PENDING_UPLOAD + " GROUP BY AwbNo ORDER BY MIN(Id)", null), EntryFormModel.class));
    }

    public List<EntryFormModel> getPODInsertedResultOnLive(String awbNo) {
        // Returns at most one entry, the first box of that AWB, or an empty list when it is not
        // saved or is already uploaded.
        return forUpload(rowsOf(getReadableDatabase().rawQuery(PENDING_UPLOAD + " AND AwbNo = ? GROUP BY AwbNo ORDER BY MIN(Id)",
                new String[]{awbNo}), EntryFormModel.class));
    }

    /**
     * The uploads send the agent's code and the saved DeliveryTime as RcTime, and every value they
     * send is text ("" when nothing was saved), since the request cannot carry a null.
     */
    private List<EntryFormModel> forUpload(List<EntryFormModel> entries) {
        // Read once for the whole list; it is '' when nobody is logged in, and Ecode is then sent
        // empty.
        String ecode = getUserID();
        for (EntryFormModel entry : entries) {
            entry.Ecode = ecode;
            // RcTime copies DeliveryTime, so whatever the POD screen stored there is what gets
            // uploaded.
            entry.RcTime = nonNull(entry.DeliveryTime);
            entry.DeliveryStatus = nonNull(entry.DeliveryStatus);
            entry.RcName = nonNull(entry.RcName);
            entry.RcRelation = nonNull(entry.RcRelation);
            entry.RcPhone = nonNull(entry.RcPhone);
            entry.RcRemark = nonNull(entry.RcRemark);
            entry.Image = nonNull(entry.Image);
            entry.Signature = nonNull(entry.Signature);
        }
        return entries;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The master lists are read whole and unfiltered, in insertion order.
     */
    public List<PacketStatusMaster> getDeliveryStatusList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM PacketStatusMaster ORDER BY Id", null), PacketStatusMaster.class);
    }

    public List<RcRelation> getRcRelationList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM RcRelationMaster ORDER BY Id", null), RcRelation.class);
    }

    public List<RcRemarks> getRcRemarksList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM RcRemarksMaster ORDER BY Id", null), RcRemarks.class);
    }

    public List<PaymentModeInfo> getPaymentTypeList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM PaymentModeMaster ORDER BY Id", null), PaymentModeInfo.class);
    }

    public List<ClientMaster> getClientList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM ClientMaster ORDER BY Id", null), ClientMaster.class);
    }

    public List<BranchMaster> getBranchList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM BranchMaster ORDER BY Id", null), BranchMaster.class);
    }

    public List<DestinationMaster> getDestinationList() {
        return rowsOf(getReadableDatabase().rawQuery("SELECT * FROM DestinationMaster ORDER BY Id", null), DestinationMaster.class);
    }
}
