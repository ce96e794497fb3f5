// Stand-in written for this project, replacing the ActiveAndroid library: base class of the
// annotated table classes. save() inserts the object as a new row the first time and remembers
// the row id; later calls update that row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	/** Row id; transient so that Gson neither writes nor reads it. */
	transient Long id;

	public void save() {
		TableInfo table = TableInfo.of(getClass());
		SQLiteDatabase db = ActiveAndroid.getDatabase(table);
		ContentValues values = table.toValues(this);
		if (id != null) {
			if (db.update(table.quotedName(), values, TableInfo.ID + "=?", new String[] { id.toString() }) > 0) {
				return;
			}
			values.put(TableInfo.ID, id); // the row was deleted meanwhile: insert it again under its id
		}
		id = db.insertOrThrow(table.quotedName(), null, values);
	}
}
