/*
 * Callback contract for code that builds its tables on a new SQLite database and migrates them
 * when the schema version changes.
 */
package com.meldaren.recommandationapp.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface SQLiteDatabaseInterface {

	public abstract void onUpgradeDataBase(SQLiteDatabase db, int oldVersion,
			int newVersion, Context context);

	public abstract void onCreateTable(SQLiteDatabase db, Context context);

}
