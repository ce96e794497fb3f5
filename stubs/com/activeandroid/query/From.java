// Stand-in written for this project, replacing the ActiveAndroid library: the body of a Select or
// Delete on one model's table. Arguments of where() are bound as SQL parameters (null binds NULL,
// numbers bind as numbers, anything else as its string), never pasted into the SQL text.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From<T extends Model> {
	private final Class<T> type;
	private final boolean delete;
	private String where;
	private Object[] args = new Object[0];
	private String orderBy;

	From(Class<T> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	/** An SQL condition with ? placeholders; a second where() is joined to the first with AND. */
	public From<T> where(String clause, Object... whereArgs) {
		Object[] more = whereArgs != null ? whereArgs : new Object[] { null };
		Object[] all = new Object[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
		args = all;
		return this;
	}

	/** An SQL ORDER BY term such as "date DESC". */
	public From<T> orderBy(String order) {
		orderBy = order;
		return this;
	}

	/** Select: every matching row, empty when none. Delete: removes the matching rows and returns them. */
	public List<T> execute() {
		TableInfo table = TableInfo.of(type);
		SQLiteDatabase db = ActiveAndroid.getDatabase(table);
		if (!delete) {
			return query(db, table, "");
		}
		db.beginTransaction();
		try {
			List<T> rows = query(db, table, "");
			SQLiteStatement statement = db.compileStatement("DELETE FROM " + table.quotedName() + whereSql());
			try {
				bind(statement, args);
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	/** Select only: the first matching row (in orderBy order), or null when none. */
	public T executeSingle() {
		if (delete) {
			throw new IllegalStateException("executeSingle() is for Select; use execute() to delete");
		}
		TableInfo table = TableInfo.of(type);
		List<T> rows = query(ActiveAndroid.getDatabase(table), table, " LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<T> query(SQLiteDatabase db, TableInfo table, String limit) {
		String sql = "SELECT * FROM " + table.quotedName() + whereSql()
				+ (orderBy != null ? " ORDER BY " + orderBy : "") + limit;
		Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
		try {
			return table.readAll(cursor);
		} finally {
			cursor.close();
		}
	}

	private String whereSql() {
		return where != null ? " WHERE " + where : "";
	}

	private static void bind(SQLiteProgram program, Object[] values) {
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			if (v == null) {
				program.bindNull(i + 1);
			} else if (v instanceof Boolean) {
				program.bindLong(i + 1, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				program.bindDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				program.bindLong(i + 1, ((Number) v).longValue());
			} else {
				program.bindString(i + 1, v.toString());
			}
		}
	}
}
