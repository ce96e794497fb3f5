// Stand-in written for this project, replacing the ActiveAndroid library: starts a query,
// new Select().from(C.class).where("a=? and b=?", x, y).orderBy("date DESC").execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type, false);
	}
}
