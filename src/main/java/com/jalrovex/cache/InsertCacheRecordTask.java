package com.jalrovex.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 缓存控制器
 * 
 *         <p>
 *         缓存存取事务
 */
final class InsertCacheRecordTask extends DbTask {
	final ContentCacheController owner;
    final String key;
	final ContentValues values;


	InsertCacheRecordTask(ContentCacheController owner, String key,
			ContentValues values) {
		this.owner = owner;
        this.key = key;
		this.values = values;
	}

	@Override
	protected final boolean perform(SQLiteDatabase db) {
		// step1、首先删除旧的记录
		db.delete("contentcache", "key =?", new String[] { key });
        boolean isSuccess = true;
		// step2、插入最新纪录
		if (db.insertOrThrow("contentcache", null, values) != -1) {
			Log.i("ContentCacheController", "insert new record successful");
		} else {
            isSuccess = false;
			Log.i("ContentCacheController", "insert new record failed");
		}

        return isSuccess;
	}
}
