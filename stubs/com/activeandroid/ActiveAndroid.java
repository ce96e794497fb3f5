// Stand-in written for this project, replacing the ActiveAndroid library: holds the one SQLite
// database behind the ORM. initialize() is called by com.activeandroid.app.Application.onCreate;
// each model's table is created (CREATE TABLE IF NOT EXISTS) the first time the model is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	public static final String DATABASE_NAME = "activeandroid.db";
	private static SQLiteOpenHelper helper;
	private static final Set<String> createdTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	/** Opens (or reopens, for a new application context) the database; closes any earlier one. */
	public static synchronized void initialize(Context context) {
		dispose();
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Closes the database; the ORM cannot be used again until initialize() is called. */
	public static synchronized void dispose() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		createdTables.clear();
	}

	/** The open database, with the table for the given model created if it was not there yet. */
	public static synchronized SQLiteDatabase getDatabase(TableInfo table) {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid is not initialised: name "
					+ "com.activeandroid.app.Application as android:name of <application> in the manifest");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (!createdTables.contains(table.getName())) {
			db.execSQL(table.createSql());
			createdTables.add(table.getName());
		}
		return db;
	}
}
