package com.talvozo.fx.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvozo.fx.bean.Shopcar;

import java.util.ArrayList;

/**
 * The local cart: one row per goods period (id), with the status it was inserted with while it is
 * in the cart; setShopstatus takes it out.
 */
public class MyDatabase extends SQLiteOpenHelper {

	/**
	 * Status 0 means out of the cart. Rows must be inserted with a non-zero status, or no query
	 * here sees them.
	 */
	private static final int OUT_OF_CART = 0;

	public MyDatabase(Context context) {
		// Version 1 with an empty onUpgrade: raising the version alone changes nothing in the
		// table.
		super(context, "shopcar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shopcar (id INTEGER PRIMARY KEY, title TEXT, picurl TEXT, "
				+ "tcount TEXT, pcount TEXT, status INTEGER, count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Puts count shares of goods period id into the cart; a period already in the cart gets the
	 * count added to its own.
	 */
	public void insert(int id, String title, String picurl, String tcount, String pcount, int status, int count) {
		SQLiteDatabase db = getWritableDatabase();
		// Only a row still in the cart adds its count. For example, 2 in the cart plus an insert
		// of 3 gives 5. A row taken out of the cart starts again from the given count.
		Cursor c = db.rawQuery("SELECT count FROM shopcar WHERE id = ? AND status <> ?",
				new String[] { String.valueOf(id), String.valueOf(OUT_OF_CART) });
		if (c.moveToFirst()) {
			count += c.getInt(0);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("picurl", picurl);
		values.put("tcount", tcount);
		values.put("pcount", pcount);
		values.put("status", status);
		values.put("count", count);
		// REPLACE on the primary key id swaps in the whole new row, including for a row taken out
		// of the cart.
		db.insertWithOnConflict("shopcar", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<Shopcar> selectAll() {
		ArrayList<Shopcar> list = new ArrayList<Shopcar>();
		// Rows come back ordered by period id, not in the order they were added.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, title, picurl, tcount, pcount, count FROM shopcar WHERE status <> ? ORDER BY id",
				new String[] { String.valueOf(OUT_OF_CART) });
		while (c.moveToNext()) {
			Shopcar s = new Shopcar();
			s.setId(c.getInt(0));
			s.setTitle(c.getString(1));
			s.setPicurl(c.getString(2));
			s.setTcount(c.getString(3));
			s.setPcount(c.getString(4));
			s.setCount(c.getInt(5));
			list.add(s);
		}
		c.close();
		return list;
	}

	/** How many goods are in the cart (the badge). */
	public int getShoplist() {
		return queryInt("SELECT COUNT(*) FROM shopcar WHERE status <> ?");
	}

	/** How many shares the cart holds in all, one coin each. */
	public int getShopcount() {
		// IFNULL makes an empty cart give 0 instead of null.
		return queryInt("SELECT IFNULL(SUM(count), 0) FROM shopcar WHERE status <> ?");
	}

	private int queryInt(String sql) {
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(OUT_OF_CART) });
		// COUNT and SUM always give exactly one row, so moveToFirst cannot miss.
		c.moveToFirst();
		int result = c.getInt(0);
		c.close();
		return result;
	}

	/** Writes back the quantities edited in the cart list. */
	public void setShopcounts(ArrayList<Shopcar> list) {
		SQLiteDatabase db = getWritableDatabase();
		for (Shopcar s : list) {
			// The update matches by id whatever the status. Rows missing from the list keep their
			// count.
			db.execSQL("UPDATE shopcar SET count = ? WHERE id = ?", new Object[] { s.getCount(), s.getId() });
		}
	}

	/** Takes goods period id out of the cart. */
	public void setShopstatus(int id) {
		// The row is kept, only hidden; a later insert of the same id replaces it.
		getWritableDatabase().execSQL("UPDATE shopcar SET status = ? WHERE id = ?",
				new Object[] { OUT_OF_CART, id });
	}
}
