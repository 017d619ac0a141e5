package com.jalrovex.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * Base for cache stores: it holds one shared open helper and an executor, and runs database tasks
 * off the calling thread.
 */
public abstract class CacheDatabase implements Closeable {
	protected final SQLiteOpenHelper dbHelper;
	protected final Executor executor;

	protected static final String DATABASE_NAME = "CaiYi.db";

	/**
	 * Static, so the last context passed to any subclass constructor is the one every instance
	 * sees.
	 */
	protected static Context appContext;

	protected CacheDatabase(Context appContext, Executor bgThread,
                            SQLiteOpenHelper dbOpenHelper) {
		CacheDatabase.appContext = appContext;
		this.executor = bgThread;
		this.dbHelper = dbOpenHelper;
	}

    private static void createTables(SQLiteDatabase db) {
        db.execSQL(PromoStore.getCreateTableSql());
    }

	protected final void enqueue(DbTask task) {
        // Each task is wrapped with this store, so the runnable can reach the helper when it
        // executes on the executor thread.
        executor.execute(new TaskRunnable(this, task));
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	public static final class DbOpenHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 3;
		private static DbOpenHelper instance = null;

		/**
		 * One helper per process, so all stores share a single connection pool. The name passed on
		 * later calls is ignored once the helper exists.
		 */
		public static synchronized DbOpenHelper getInstance(Context context,
				String name) {
			if (instance == null) {
				Log.d("DBControl", "mDbOpenHelper");
				instance = new DbOpenHelper(context, name);
			}

			return instance;
		}

		private String path;

		private DbOpenHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public final void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			path = db.getPath();
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			Log.d("DBControl", "onCreate");
			long start = System.currentTimeMillis();

			// Table creation runs in a transaction, so a failure leaves no half-built schema.
			db.beginTransaction();

			CacheDatabase.createTables(db);
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.v("DBControl", "time cost:"
					+ (System.currentTimeMillis() - start));
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v("DBControl", "update");
			db.beginTransaction();

			// Each step upgrades from `version` to `version + 1`. Case 2 creates the tables when
			// moving from 2 to 3; for example, an upgrade from 1 to 3 runs steps 1 and 2.
			for (int version = oldVersion; version < newVersion; version++) {
				switch (version) {
                    case 2:
                        CacheDatabase.createTables(db);
                        break;
                    default:
                        break;
				}
			}


			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
