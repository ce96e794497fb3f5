// Stand-in written for this project, replacing the ActiveAndroid library: the mapping of one Model
// class to its table, read from the @Table and @Column annotations. Column types: String -> TEXT;
// int, long, boolean (and boxed forms) -> INTEGER; double/Double -> REAL. Every table also has
// "Id INTEGER PRIMARY KEY AUTOINCREMENT".
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
	public static final String ID = "Id";
	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> type;
	private final String name;
	private final List<Field> fields = new ArrayList<Field>();

	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo info = CACHE.get(type);
		if (info == null) {
			info = new TableInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	private TableInfo(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		// A class without @Table is refused here, unlike ActiveAndroid, which falls back to the
		// class's simple name as the table name.
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
		}
		this.type = type;
		this.name = table.name();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(Column.class) != null) {
					sqlType(f);
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	/** The table name quoted as an SQL identifier. */
	public String quotedName() {
		return quote(name);
	}

	String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
				.append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields) {
			sql.append(", ").append(quote(column(f))).append(' ').append(sqlType(f));
		}
		return sql.append(')').toString();
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				Object v = f.get(model);
				String col = column(f);
				if (v == null) {
					values.putNull(col);
				} else if (v instanceof String) {
					values.put(col, (String) v);
				} else if (v instanceof Boolean) {
					values.put(col, ((Boolean) v) ? 1L : 0L);
				} else if (v instanceof Double) {
					values.put(col, (Double) v);
				} else {
					values.put(col, ((Number) v).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Builds one model object per cursor row (the class needs a no-argument constructor). */
	public <T extends Model> List<T> readAll(Cursor cursor) {
		List<T> rows = new ArrayList<T>();
		try {
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			int idIndex = cursor.getColumnIndexOrThrow(ID);
			while (cursor.moveToNext()) {
				Model model = ctor.newInstance();
				model.id = cursor.getLong(idIndex);
				for (Field f : fields) {
					int i = cursor.getColumnIndex(column(f));
					if (i < 0 || (cursor.isNull(i) && f.getType().isPrimitive())) {
						continue;
					}
					f.set(model, cursor.isNull(i) ? null : read(cursor, i, f.getType()));
				}
				@SuppressWarnings("unchecked")
				T row = (T) model;
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + type.getName() + " from a row", e);
		}
		return rows;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getLong(i) != 0;
		}
		return c.getDouble(i);
	}

	private static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (t == String.class) {
			return "TEXT";
		} else if (t == long.class || t == Long.class || t == int.class || t == Integer.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == double.class || t == Double.class) {
			return "REAL";
		}
		throw new IllegalArgumentException("unsupported @Column type " + t.getName() + " of " + f);
	}

	private static String column(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}
