/*
 * Stores ledger transactions in one SQLite table. Each row holds its own credit and debit, running
 * totals, a reminder date and the khatabook and phone it belongs to. insertEntry adds a row with
 * totals of "0", and updateSummary later writes totals and the reminder date onto the rows of a
 * phone. deleteEntry removes one row, then rebuilds the totals by reading the phone's rows through
 * listByPhone and writing them back through updateSummary. The read methods map each cursor row
 * into a TransactionEntry, and some of them close the shared handle that the next
 * getWritableDatabase or getReadableDatabase call reopens. Amounts are TEXT columns, so any
 * arithmetic on them is done in Java after parsing.
 */
package com.ralrimex.hisab.kitab.book.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;

public class TransactionDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops the table and with it
     * every stored transaction.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "transactions_db";

    /**
     * Used only by deleteEntry, to read the "current_id" preference.
     */
    Context context;

    public TransactionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Amounts and ids are TEXT, so they are compared and sorted as text. CURRENT_TIMESTAMP
        // fills "timestamp" on insert as UTC text in the form YYYY-MM-DD HH:MM:SS. Ordering by it
        // is therefore chronological, but only to the second, so rows inserted within the same
        // second tie.
        String CREATE_CUSTOMER_TABLE =
                "CREATE TABLE transactions(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "khatabook_id TEXT," +
                        "credit TEXT," +
                        "debit TEXT," +
                        "total_credit TEXT," +
                        "total_debit TEXT," +
                        "phone TEXT," +
                        "name TEXT," +
                        "note TEXT," +
                        "date TEXT," +
                        "remind_date TEXT," +
                        "khatabook_name TEXT," +
                        "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                        ")";
        db.execSQL(CREATE_CUSTOMER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change loses all data, because the table is dropped and recreated empty
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS transactions");
        onCreate(db);
    }

    /**
     * The WHERE clause matches every row with this khatabook id and phone, not just the entry's
     * own id, so all of that phone's rows receive the same totals and reminder date. It returns
     * the number of rows changed, which is 0 when none match. getTotalCredit and getTotalDebit
     * turn empty text into "0.0" before it is written.
     */
    public int updateSummary(TransactionEntry entry, String khatabookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("total_credit", entry.getTotalCredit());
        values.put("total_debit", entry.getTotalDebit());
        values.put("remind_date", entry.getRemindDate());
        return db.update("transactions", values, "khatabook_id = ? AND " + "phone = ?",
                new String[]{String.valueOf(khatabookId), entry.getPhone()});
    }

    /**
     * Totals start as "0" and the reminder date as empty text; only updateSummary or deleteEntry
     * change them later. SQLiteDatabase.insert returns the new row id, or -1 on error, and the
     * handle is closed before returning.
     */
    public long insertEntry(String khatabookId, String khatabookName, String phone, String credit,
                            String debit, String note, String name, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("khatabook_id", khatabookId);
        values.put("khatabook_name", khatabookName);
        values.put("credit", credit);
        values.put("debit", debit);
        values.put("total_credit", "0");
        values.put("total_debit", "0");
        values.put("phone", phone);
        values.put("note", note);
        values.put("name", name);
        values.put("date", date);
        values.put("remind_date", "");
        long id = db.insert("transactions", null, values);
        db.close();
        return id;
    }

    /**
     * Returns null when no row has this id, since the id column is the autoincrement primary key.
     */
    public TransactionEntry findById(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("transactions", new String[]{"id", "credit", "debit", "total_credit",
                        "total_debit", "phone", "name", "note", "date", "timestamp", "khatabook_id", "khatabook_name", "remind_date"},
                "id=? ", new String[]{String.valueOf(id)}, null, null, null, null);
        // On an empty result moveToFirst returns false, and the getCount check below then leaves
        // the result null instead of reading columns.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        AppLogger.logInfo("get_entry==>", cursor.getExtras().toString());
        TransactionEntry customer = null;

        if (cursor.getCount() > 0) {
            // The arguments follow the constructor's order (phone, note, name, date, timestamp and
            // so on), which differs from the projection order. Reordering either one silently
            // swaps fields.
            customer = new TransactionEntry(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("credit")),
                    cursor.getString(cursor.getColumnIndex("debit")),
                    cursor.getString(cursor.getColumnIndex("total_credit")),
                    cursor.getString(cursor.getColumnIndex("total_debit")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("note")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("timestamp")),
                    cursor.getString(cursor.getColumnIndex("khatabook_id")),
                    cursor.getString(cursor.getColumnIndex("khatabook_name")),
                    cursor.getString(cursor.getColumnIndex("remind_date"))
            );
        }
        cursor.close();
        return customer;
    }

    /**
     * The query has no ORDER BY, so when a phone has several rows in the khatabook, the row
     * returned is whichever comes first in the cursor. It returns null when there are none.
     */
    public TransactionEntry findByPhone(String phone, String khatabookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("transactions", new String[]{"id", "credit", "debit", "total_credit",
                        "total_debit", "phone", "name", "note", "date", "timestamp", "khatabook_id",
                        "khatabook_name", "remind_date"},
                "phone=? AND khatabook_id=?", new String[]{phone, String.valueOf(khatabookId)},
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        AppLogger.logInfo("get_entry==>", cursor.getExtras().toString());
        TransactionEntry customer = null;

        if (cursor.getCount() > 0) {
            customer = new TransactionEntry(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("credit")),
                    cursor.getString(cursor.getColumnIndex("debit")),
                    cursor.getString(cursor.getColumnIndex("total_credit")),
                    cursor.getString(cursor.getColumnIndex("total_debit")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("note")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("timestamp")),
                    cursor.getString(cursor.getColumnIndex("khatabook_id")),
                    cursor.getString(cursor.getColumnIndex("khatabook_name")),
                    cursor.getString(cursor.getColumnIndex("remind_date"))
            );
        }
        cursor.close();
        return customer;
    }

    /**
     * Each element stands for one phone. The GROUP BY query selects bare columns, so SQLite takes
     * them from some row of that phone's group, and the query does not fix which one. As a result
     * credit, debit and note come from a single transaction, while the totals are the ones
     * updateSummary wrote to every row of the phone.
     */
    public ArrayList<TransactionEntry> listSummaries(String khatabookId) {
        ArrayList<TransactionEntry> customerList = new ArrayList<TransactionEntry>();
        // One row per phone in the khatabook, newest first
        String selectQuery = "SELECT  * FROM transactions WHERE khatabook_id = ? GROUP BY phone ORDER BY timestamp DESC";

        // A writable handle is used for a read here, and it is closed at the end. A later call
        // reopens it.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(khatabookId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Rows are mapped through setters rather than the constructor, and each column index
            // is looked up again for every row.
            do {
                TransactionEntry customer = new TransactionEntry();
                customer.setId(cursor.getInt(cursor.getColumnIndex("id")));
                customer.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
                customer.setDebit(cursor.getString(cursor.getColumnIndex("debit")));
                customer.setTotalCredit(cursor.getString(cursor.getColumnIndex("total_credit")));
                customer.setTotalDebit(cursor.getString(cursor.getColumnIndex("total_debit")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                customer.setNote(cursor.getString(cursor.getColumnIndex("note")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setDate(cursor.getString(cursor.getColumnIndex("date")));
                customer.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                customer.setKhatabookId(cursor.getString(cursor.getColumnIndex("khatabook_id")));
                customer.setKhatabookName(cursor.getString(cursor.getColumnIndex("khatabook_name")));
                customer.setRemindDate(cursor.getString(cursor.getColumnIndex("remind_date")));

                // Adding entry to list
                customerList.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return list
        return customerList;
    }

    /**
     * The phone is read before the delete because the recompute selects the remaining rows by
     * phone. If the deleted row was the phone's last one, the list is empty and nothing is
     * rewritten.
     */
    public void deleteEntry(TransactionEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        String phone = entry.getPhone();
        db.delete("transactions", "id = ?", new String[]{String.valueOf(entry.getId())});
        db.close();

        // The recompute uses the id stored under "current_id" (defaulting to empty text), not
        // entry.getKhatabookId(). The two must name the same khatabook for the deleted entry's
        // phone to be recalculated.
        String khatabook_id = AppUtils.getStringPref(context, "current_id", "");

        // listByPhone returns rows newest first, so the running sums below accumulate from the
        // newest entry toward the oldest.
        ArrayList<TransactionEntry> list = listByPhone(phone, khatabook_id);

        // Recompute running totals for the remaining entries of this phone
        Double tot_credit = (double) 0;
        Double tot_debit = (double) 0;
        for (int i = 0; i < list.size(); i++) {
            tot_credit += Double.parseDouble(list.get(i).getCredit());
            tot_debit += Double.parseDouble(list.get(i).getDebit());
            list.get(i).setTotalCredit(tot_credit + "");
            list.get(i).setTotalDebit(tot_debit + "");
        }

        // Each updateSummary call rewrites every row of the phone. After the loop, all rows
        // therefore hold the last element's values, the full sums (150.0 in the example), along
        // with that element's reminder date.
        for (int i = 0; i < list.size(); i++) {
            updateSummary(list.get(i), khatabook_id);
        }
    }

    /**
     * This changes one row, matched by id within the khatabook, and returns the count of rows
     * changed. Running totals are not recalculated here and stay as stored. Unlike the list
     * methods, it leaves the handle open.
     */
    public int updateEntry(TransactionEntry entry, String khatabookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", entry.getDate());
        values.put("note", entry.getNote());
        values.put("credit", entry.getCredit());
        values.put("debit", entry.getDebit());
        return db.update("transactions", values, "khatabook_id = ? AND " + "id = ?",
                new String[]{String.valueOf(khatabookId), String.valueOf(entry.getId())});
    }

    /**
     * Returns every row of the khatabook newest first, or an empty list when there are none.
     */
    public ArrayList<TransactionEntry> listByKhatabook(String khatabookId) {
        ArrayList<TransactionEntry> customerList = new ArrayList<TransactionEntry>();
        // Select All Query
        String selectQuery = "SELECT  * FROM transactions WHERE khatabook_id = ? ORDER BY timestamp DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(khatabookId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TransactionEntry customer = new TransactionEntry();
                customer.setId(cursor.getInt(cursor.getColumnIndex("id")));
                customer.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
                customer.setDebit(cursor.getString(cursor.getColumnIndex("debit")));
                customer.setTotalCredit(cursor.getString(cursor.getColumnIndex("total_credit")));
                customer.setTotalDebit(cursor.getString(cursor.getColumnIndex("total_debit")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                customer.setNote(cursor.getString(cursor.getColumnIndex("note")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setDate(cursor.getString(cursor.getColumnIndex("date")));
                customer.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                customer.setKhatabookId(cursor.getString(cursor.getColumnIndex("khatabook_id")));
                customer.setKhatabookName(cursor.getString(cursor.getColumnIndex("khatabook_name")));
                customer.setRemindDate(cursor.getString(cursor.getColumnIndex("remind_date")));

                // Adding entry to list
                customerList.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return list
        return customerList;
    }

    /**
     * deleteEntry relies on the newest-first order here. String.valueOf turns a null phone or id
     * into the text "null", so a null argument matches only rows that store that exact text.
     */
    public ArrayList<TransactionEntry> listByPhone(String phone, String khatabookId) {
        ArrayList<TransactionEntry> customerList = new ArrayList<TransactionEntry>();
        // Select All Query
        String selectQuery = "SELECT  * FROM transactions WHERE khatabook_id = ? " +
                "AND phone = ? ORDER BY timestamp DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(khatabookId), String.valueOf(phone)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TransactionEntry customer = new TransactionEntry();
                customer.setId(cursor.getInt(cursor.getColumnIndex("id")));
                customer.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
                customer.setDebit(cursor.getString(cursor.getColumnIndex("debit")));
                customer.setTotalCredit(cursor.getString(cursor.getColumnIndex("total_credit")));
                customer.setTotalDebit(cursor.getString(cursor.getColumnIndex("total_debit")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                customer.setNote(cursor.getString(cursor.getColumnIndex("note")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setDate(cursor.getString(cursor.getColumnIndex("date")));
                customer.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                customer.setKhatabookId(cursor.getString(cursor.getColumnIndex("khatabook_id")));
                customer.setKhatabookName(cursor.getString(cursor.getColumnIndex("khatabook_name")));
                customer.setRemindDate(cursor.getString(cursor.getColumnIndex("remind_date")));

                // Adding entry to list
                customerList.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return list
        return customerList;
    }

    /**
     * Removes every transaction of the khatabook, across all phones, in one statement.
     */
    public void deleteByKhatabook(String khatabookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("transactions", "khatabook_id = ?", new String[]{String.valueOf(khatabookId)});
        db.close();
    }
}
