package com.jalrovex.cache;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Runs a queued task inside a transaction on the store's helper; a failed task is rolled back.
 */
final class TaskRunnable implements Runnable {
	final CacheDatabase store;
	final DbTask task;

	TaskRunnable(CacheDatabase store, DbTask task) {
		this.store = store;
		this.task = task;
	}

	@Override
	public final void run() {
		SQLiteDatabase db = store.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (task.perform(db)) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e("DBControl", "task failed", e);
		} finally {
			db.endTransaction();
		}
	}
}
