package com.jalrovex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrovex.data.CacheEntry;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存控制器
 * 
 *         <p>
 *         此类需要参考CacheDatabase类，提供存取的拉取的接口、线程操作等
 */
public final class ContentCacheController extends CacheDatabase {
	private static final String[] columns = { "key", "header_name",
			"header_value", "content", };
	private static ContentCacheController instance;
	/**
	 * Lazily builds one shared instance on the application context, with a single background
	 * thread, so every queued write runs one at a time in submission order.
	 */
	public static synchronized ContentCacheController getInstance(Context context) {
		if (instance == null) {
			ExecutorService bgThread = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());

			// The application context is kept rather than the caller's, because the instance
			// outlives any single screen.
			Context appContext = context.getApplicationContext();
			DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext,
                    DATABASE_NAME);
			instance = new ContentCacheController(appContext, bgThread, dbOpenHelper);
		}

		return instance;
	}

	private ContentCacheController(Context appContext,
			Executor executor, SQLiteOpenHelper dbHelper) {
		super(appContext, executor, dbHelper);
	}

	/**
	 * 读取缓存实体
	 * 
	 * @param key 缓存键
	 * @return 缓存实体对象，没有记录时为null
	 */
	public final synchronized CacheEntry get(String key) {
		CacheEntry contentCache = null;

		// Reads go through the same helper as the queued writes, so a row put just before may not
		// be visible yet if its task is still waiting on the background thread.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("contentcache", columns, "key =?",new String[] {key }, null, null, null);
		// Keys are unique in practice because each insert task deletes the old row first, so only
		// the first row is read.
		if (null != cursor && cursor.moveToFirst()) {
			String cacheKey = cursor.getString(cursor.getColumnIndex("key"));
			String headerName = cursor.getString(cursor.getColumnIndex("header_name"));
			String headerValue = cursor.getString(cursor.getColumnIndex("header_value"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			contentCache = new CacheEntry(cacheKey, headerName, headerValue,content);
			Log.i("ContentCacheController", contentCache.toString());
			cursor.close();
		} else {
			try {
				cursor.close();
				db.close();
			} catch (Exception e) {
				Log.i("ContentCacheController", e.toString());
			}
			Log.i("ContentCacheController", "no cache record found for key "
					+ key);
		}

		return contentCache;
	}

	/**
	 * 删除缓存事物
	 * 
	 * @param key 缓存键
	 */
	public final synchronized void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("contentcache", "key =?", new String[] { key });
		try {
			db.close();
		} catch (Exception e) {
			Log.i("ContentCacheController", e.toString());
		}
		Log.i("ContentCacheController", "delete cache record for key " + key);
	}

	/**
	 * 存储缓存实体
	 * 
	 * @param cache 缓存实体，键为null时不存储
	 */
	public final synchronized void put(CacheEntry cache) {
		// A null key skips the write entirely, since the delete-then-insert in the task matches
		// rows by key.
		String key = cache.getKey();
		if (null != key) {
			ContentValues values = new ContentValues();
			values.put("key", cache.getKey());
			values.put("header_name", cache.getHeaderName());
			values.put("header_value", cache.getHeaderValue());
			values.put("content", cache.getContent());
			// The write is handed to the background executor, so this returns before the row is
			// stored.
			enqueue(new InsertCacheRecordTask(this, key, values));
		}
	}
}
