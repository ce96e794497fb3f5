/*
 * Checks the splash's timed routing: it is still open at 1400 ms, then at 1500 ms moves to
 * LoginActivity when login.txt lacks login yes, and to MainActivity once it is set.
 */
package com.pelbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.pelbera.activity.LoginActivity;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.QidongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash routes by login.txt after 1500 ms. */
public class StartTest extends JobTest {

	@Test
	public void splashOpensLoginThenMainOnceLoggedIn() {
		QidongActivity splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
		// Splitting the wait into 1400 and 100 shows nothing happens before the full 1500 ms.
		idle(1400);
		assertTrue(!splash.isFinishing());
		idle(100);
		Activity next = follow(splash);
		assertTrue(next instanceof LoginActivity);

		RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", Context.MODE_PRIVATE)
				.edit().putString("login", "yes").commit();
		splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
		idle(1500);
		assertEquals(MainActivity.class, follow(splash).getClass());
	}
}
