/*
 * Stores calculated transactions in a single SQLite table at schema version 2. loadTransactions
 * turns every row into a FinanceTransaction, with the creation date formatted by SQLite.
 * saveTransaction inserts one row and lets the table fill in the id and the creation time.
 * deleteTransaction removes a row by id. onCreate builds the version 2 table directly, while
 * onUpgrade brings a version 1 table up to it.
 */
package com.prilavik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class TransactionDatabase extends SQLiteOpenHelper
{
	TransactionDatabase(Context context)
	{
		// Version 2 is what makes an existing version 1 database go through onUpgrade.
		super(context, "PrilaVikDB", null, 2);
	}
	
	List<FinanceTransaction> loadTransactions(Context context)
	{
		List<FinanceTransaction> list = new LinkedList<>();
		SQLiteDatabase db = getWritableDatabase();
		
		// No ORDER BY, so the rows come in whatever order SQLite returns. The date comes back as
		// day-month-year text.
		Cursor cursor = db.rawQuery("SELECT  id, item, amazonprice, ebayprice, amazontax, ebaytax, paypaltax, earnings, strftime('%d-%m-%Y', dtcreation), market FROM transactions",
				null);
		
		cursor.moveToFirst();
		// The count check skips the loop for an empty table; the do-while then handles the row
		// moveToFirst already selected.
		if (cursor.getCount() > 0)
		{
			do
			{
				FinanceTransaction transaction = new FinanceTransaction();
				transaction.setId(Integer.parseInt(cursor.getString(0)));
				transaction.setItem(cursor.getString(1));
				// Numbers are read as text and parsed, so every numeric column must be non-null
				// here.
				transaction.setAmazonPrice(Double.parseDouble(cursor.getString(2)));
				transaction.setEbayPrice(Double.parseDouble(cursor.getString(3)));
				transaction.setAmazonTax(Double.parseDouble(cursor.getString(4)));
				transaction.setEbayTax(Double.parseDouble(cursor.getString(5)));
				transaction.setPayPalTax(Double.parseDouble(cursor.getString(6)));
				transaction.setEarnings(Double.parseDouble(cursor.getString(7)));
				transaction.setDateOfTransaction(cursor.getString(8), context);
				transaction.setMarket(cursor.getString(9), context);
				
				list.add(transaction);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
	
	void saveTransaction(FinanceTransaction transaction)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("item", transaction.getItem());
		values.put("amazonprice", transaction.getAmazonPrice());
		values.put("ebayprice", transaction.getEbayPrice());
		values.put("amazontax", transaction.getAmazonTax());
		values.put("ebaytax", transaction.getEbayTax());
		values.put("paypaltax", transaction.getPayPalTax());
		values.put("earnings", transaction.getEarnings());
		values.put("market", transaction.getMarket());
		
		// The insert commits because setTransactionSuccessful runs before endTransaction. id and
		// dtcreation are not given, so autoincrement and the current-timestamp default fill them.
		db.beginTransaction();
		db.insert("transactions", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	void deleteTransaction(FinanceTransaction transaction)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Removes the row whose id matches; an id with no row deletes nothing.
		db.delete("transactions", "id = ?", new String[]{String.valueOf(transaction.getId())});
		db.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The version 2 schema, market column included, so a fresh install never needs onUpgrade.
		String CREATE_TRANSACTIONS_TABLE =
				"CREATE TABLE transactions " +
						"( id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, amazonprice REAL, " +
						"ebayprice REAL, amazontax REAL, " +
						"ebaytax REAL, paypaltax REAL, earnings REAL, " +
						"dtcreation datetime default (datetime(current_timestamp))," +
						" market TEXT)";
		db.execSQL(CREATE_TRANSACTIONS_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 2 added the market column
		if (newVersion > 1 && oldVersion == 1)
		{
			db.execSQL("ALTER TABLE transactions ADD COLUMN market TEXT");
			// Rows that existed before the column was added are all labelled USA.
			db.execSQL("UPDATE transactions SET market = 'USA'");
		}
	}
}
