/*
 * Opens the app's SQLite file and builds its schema by reflection: onCreate makes one table per
 * model class, with an autoincrement Id and one TEXT column per public field. The read, insert and
 * delete subclasses share valuesOf and rowsOf to turn models into column values and back. Columns
 * follow field names, so a renamed or added field must match on both the write and the read side.
 * onCreate runs only when the file does not exist yet, and with version 1 and an empty onUpgrade,
 * a new field reaches the schema only on fresh installs.
 */
package com.fentevo.bharatcourier.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentevo.bharatcourier.Models.BranchMaster;
import com.fentevo.bharatcourier.Models.ClientMaster;
import com.fentevo.bharatcourier.Models.DestinationMaster;
import com.fentevo.bharatcourier.Models.EntryFormModel;
import com.fentevo.bharatcourier.Models.PODUser;
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.Models.RcRemarks;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's one local database. Each table has a text column for every public field of its model
 * (EntryFormModel also has CodAmount and isupdate, which the POD updates write), and rows come
 * back in the order they were inserted.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "BharatCourier.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The table names given here are the ones the Insert, Select and Delete helpers use; for
     * example, PODUser rows live in LoginDetail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "LoginDetail", PODUser.class, "");
        createTable(db, "EntryFormModel", EntryFormModel.class, ", CodAmount TEXT, isupdate TEXT");
        createTable(db, "ClientMaster", ClientMaster.class, "");
        createTable(db, "DestinationMaster", DestinationMaster.class, "");
        createTable(db, "BranchMaster", BranchMaster.class, "");
        createTable(db, "PacketStatusMaster", PacketStatusMaster.class, "");
        createTable(db, "RcRelationMaster", RcRelation.class, "");
        createTable(db, "RcRemarksMaster", RcRemarks.class, "");
        createTable(db, "PaymentModeMaster", PaymentModeInfo.class, "");
    }

    /**
     * Today in the one format the rows' CreatedDate uses.
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /**
     * Empty, so raising DATABASE_VERSION would call this without changing any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds for example "CREATE TABLE RcRelationMaster (Id INTEGER PRIMARY KEY AUTOINCREMENT,
     * <field> TEXT, ...)". extraColumns is appended right after the last field, so it must start
     * with a comma or be empty.
     */
    private static void createTable(SQLiteDatabase db, String table, Class<?> model, String extraColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        // getFields returns public fields only, inherited ones included, in an order Java does not
        // guarantee; column order therefore carries no meaning.
        for (Field field : model.getFields()) {
            sql.append(", ").append(field.getName()).append(" TEXT");
        }
        db.execSQL(sql.append(extraColumns).append(")").toString());
    }

    /**
     * The model's public fields as column values.
     */
    static ContentValues valuesOf(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : model.getClass().getFields()) {
                // Every public field must be a String, or this cast throws ClassCastException. A
                // null field is stored as SQL NULL.
                values.put(field.getName(), (String) field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Reads every row of the cursor into a new model, filling each public field from the column
     * of the same name, and closes the cursor.
     */
    static <T> List<T> rowsOf(Cursor cursor, Class<T> model) {
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // newInstance needs a public no-argument constructor on the model.
                T row = model.newInstance();
                for (Field field : model.getFields()) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A field with no matching column keeps the value the constructor gave it, for
                    // example when a query returns fewer columns.
                    if (index >= 0) {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            // The close sits in finally so the cursor is released even when reflection fails part
            // way.
            cursor.close();
        }
        return rows;
    }
}
