// Stand-in written for this project, replacing the ActiveAndroid library: the application class
// named in the manifest; it opens the ORM's database with the application context.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}

	@Override
	public void onTerminate() {
		ActiveAndroid.dispose();
		super.onTerminate();
	}
}
