package com.jalrovex.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * One database job queued on a store's executor; returns whether it succeeded.
 */
abstract class DbTask {
	/**
	 * Returning false or throwing rolls back everything the task wrote.
	 */
	protected abstract boolean perform(SQLiteDatabase db);
}
