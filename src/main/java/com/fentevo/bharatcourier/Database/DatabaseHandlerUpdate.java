/*
 * Writes changes to the local SQLite tables: a login status on every LoginDetail row, and delivery
 * status, upload flags and proof-of-delivery fields on the EntryFormModel row whose AwbNo matches.
 * Each method returns the row count reported by SQLiteDatabase.update, or -1 when its try block
 * catches an exception. The IsUpdatedOnLive flag follows a set order: updatePODDetailTable saves
 * the captured details and sets the flag to "0" (pending), and upDatePodDeliver sets it to "1"
 * once the server has accepted that AwbNo.
 */
package com.fentevo.bharatcourier.Database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentevo.bharatcourier.Models.EntryFormModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHandlerUpdate extends DatabaseHandler
{
    public DatabaseHandlerUpdate(Context context) {
        super(context);
    }
    /**
     * Sets LoggedInStatus on the login table and returns how many rows changed.
     */
    public long updateLoginStatus(String Status)
    {
        long result = -1;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("LoggedInStatus", Status);
            // The null where-clause updates every row of LoginDetail, not just one user's.
            result = db.update("LoginDetail", values, null, null);
            db.close();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return result;
    }





    /**
     * Sets DeliveryStatus and the isupdate marker "1" on rows whose AwbNo equals awbno; an AwbNo
     * with no row returns 0, not -1.
     */
    public long upDatePodDeliveryStatus(String awbno,String deliverstatus) {
        long result = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("DeliveryStatus", deliverstatus);
            values.put("isupdate", "1");
            result=db.update("EntryFormModel", values, "AwbNo=?", new String[]{awbno});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Marks the AwbNo as uploaded; DeliveredListFragment calls this with the AwbNo echoed back in
     * a successful server reply.
     */
    public long upDatePodDeliver(String Awbno) {
        long result = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("IsUpdatedOnLive", "1");
            result=db.update("EntryFormModel", values, "AwbNo=?", new String[]{Awbno});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites the stored proof-of-delivery fields of the row keyed by entryFormModel.AwbNo and
     * sets IsUpdatedOnLive back to "0", so the row counts as pending upload again.
     */
    @SuppressLint("SimpleDateFormat")
    public long updatePODDetailTable(EntryFormModel entryFormModel) {

        long result = -1;
        Date date = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // The database is opened outside the try, so an exception while opening reaches the caller
        // instead of yielding -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        try {
            val.put("AwbNo", entryFormModel.AwbNo);
            val.put("Consignee", entryFormModel.Consignee);
            val.put("DeliveryStatus", entryFormModel.DeliveryStatus);
            val.put("RcRelation", entryFormModel.RcRelation);
            val.put("RcName", entryFormModel.RcName);
            val.put("RcPhone", entryFormModel.RcPhone);
            val.put("PaymentType", entryFormModel.PaymentType);
            // The model's Amount field is stored in the CodAmount column.
            val.put("CodAmount", entryFormModel.Amount);
            val.put("ReceivedAmount", entryFormModel.ReceivedAmount);
            val.put("IdProof", entryFormModel.IdProof);
            val.put("IdProofNo", entryFormModel.IdProofNo);
            val.put("Remarks", entryFormModel.Remarks);
            val.put("RcRemark", entryFormModel.RcRemark);
            val.put("NegativeRemarks", entryFormModel.NegativeRemarks);
            val.put("Image", entryFormModel.Image);
            val.put("Signature", entryFormModel.Signature);
            val.put("IsUpdatedOnLive", "0");
            val.put("Latitude", entryFormModel.Latitude);
            val.put("Longitude", entryFormModel.Longitude);
            // Stores only the device's current hour and minute, e.g. "14:05", with no date;
            // SimpleDateFormat formats the Long from getTime as epoch milliseconds.
            val.put("DeliveryTime", timeFormat.format(date.getTime()));
            result = db.update("EntryFormModel", val, "AwbNo=?", new String[]{entryFormModel.AwbNo});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
