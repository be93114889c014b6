/*
 * Deletes rows from the shared database. The date-based methods keep only rows whose CreatedDate
 * equals the given string, so the date must be in the form getCurrentDate produces.
 */
package com.fentevo.bharatcourier.Database;

import android.content.Context;

/**
 * Delete helpers over the local tables.
 */
public class DatabaseHandlerDelete extends DatabaseHandler {
    public DatabaseHandlerDelete(Context context) {
        super(context);
    }

    /**
     * Removes the delivery rows that were not stored on the given date, so only that day's
     * runsheet stays.
     */
    public int deleteDeliveryListData(String date) {
        // IFNULL turns a missing CreatedDate into '', so undated rows are deleted too; a plain
        // NULL comparison would have kept them. Returns the number of rows removed.
        return getWritableDatabase().delete("EntryFormModel", "IFNULL(CreatedDate, '') <> ?", new String[]{date});
    }

    /**
     * Removes the login rows that were not stored on the given date.
     */
    public int deleteLoginDetail(String date) {
        return getWritableDatabase().delete("LoginDetail", "IFNULL(CreatedDate, '') <> ?", new String[]{date});
    }

    /**
     * Empties the named table; the name comes from the app's code, never from input.
     */
    public int deleteAnyTableData(String table) {
        // A null where clause deletes every row and returns the count.
        return getWritableDatabase().delete(table, null, null);
    }
}
