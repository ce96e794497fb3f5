package com.pelbera.jpush;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Each start only writes one log line on the worker thread; the intent and its extras are never
 * read.
 */
public class DeleteService extends IntentService {

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public DeleteService() {
		super("");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("LOG", "===========deleteService");
	}
}
