package com.jalrovex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrovex.data.MainData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 首页列表缓存：StartRequest 拉取的 pitem 数据存入 SQLite，首页从这里读取。
 */
public final class PromoStore extends CacheDatabase {
	private static final String TABLE = "promo";
	/**
	 * The order here must match the cursor indexes 0 to 10 read in getList.
	 */
	private static final String[] columns = { "type", "pos", "action", "tag", "imgurl", "title",
			"desc", "pdid", "purl", "salestart", "saleend" };
	/**
	 * There is one instance per process, built on the application context so that no Activity is
	 * held.
	 */
	private static PromoStore instance;

	public static synchronized PromoStore getInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new PromoStore(appContext, Executors.newSingleThreadExecutor(),
					DbOpenHelper.getInstance(appContext, DATABASE_NAME));
		}
		return instance;
	}

	private PromoStore(Context appContext, Executor executor, SQLiteOpenHelper dbHelper) {
		super(appContext, executor, dbHelper);
	}

	static String getCreateTableSql() {
		// _id autoincrements, so it records insertion order. The sale times are INTEGER to hold
		// longs.
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " type TEXT, pos TEXT, action TEXT, tag TEXT, imgurl TEXT, title TEXT, desc TEXT,"
				+ " pdid TEXT, purl TEXT, salestart INTEGER, saleend INTEGER)";
	}

	/**
	 * Replaces the cached list, then tells the home page to reload it.
	 */
	public final synchronized void save(final List<MainData> list) {
		// save calls run directly, so it blocks the caller until the commit. Being synchronized
		// with getList, a read never sees the table half replaced.
		new TaskRunnable(this, new DbTask() {
			@Override
			protected boolean perform(SQLiteDatabase db) {
				// The delete shares the inserts' transaction, so a save that throws is rolled back
				// and the old rows remain.
				db.delete(TABLE, null, null);
				// A null list throws here. The exception is caught and rolled back, and the
				// broadcast is still sent.
				for (MainData data : list) {
					ContentValues values = new ContentValues();
					values.put("type", data.getType());
					values.put("pos", data.getAlign());
					values.put("action", data.getClickType());
					values.put("tag", data.getTag());
					values.put("imgurl", data.getBackground());
					values.put("title", data.getTitle());
					values.put("desc", data.getDesc());
					values.put("pdid", data.getProductId());
					values.put("purl", data.getUrl());
					values.put("salestart", data.getSaleStartTime());
					values.put("saleend", data.getSaleEndTime());
					db.insert(TABLE, null, values);
				}
				return true;
			}
		}).run();
		// The broadcast is sent after run returns, so the reload sees the committed rows. It is
		// also sent after a rollback.
		appContext.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DATA"));
	}

	public final synchronized List<MainData> getList() {
		List<MainData> list = new ArrayList<MainData>();
		// Ordering by _id returns the rows in the order save inserted them.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, columns, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				MainData data = new MainData();
				data.setType(cursor.getString(0));
				data.setAlign(cursor.getString(1));
				data.setClickType(cursor.getString(2));
				data.setTag(cursor.getString(3));
				data.setBackground(cursor.getString(4));
				data.setTitle(cursor.getString(5));
				data.setDesc(cursor.getString(6));
				data.setProductId(cursor.getString(7));
				data.setUrl(cursor.getString(8));
				// A null sale time reads back as 0.
				data.setSaleStartTime(cursor.getLong(9));
				data.setSaleEndTime(cursor.getLong(10));
				list.add(data);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
