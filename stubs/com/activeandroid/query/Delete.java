// Stand-in written for this project, replacing the ActiveAndroid library: starts a delete,
// new Delete().from(C.class).where("a=?", x).execute(), which removes the matching rows and
// returns them as they were.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type, true);
	}
}
