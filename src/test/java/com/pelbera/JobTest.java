package com.pelbera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelbera.activity.LoginActivity;
import com.pelbera.custom.PinCodes;
import com.pelbera.custom.Times;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared set-up for the job tests: the server stand-in on a free port, and ways to drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static StubServer server;
	private static int accounts;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("kshyapp.api", server.apiUrl());
		}
		PinCodes.getInstance().num = 0;
		Times.getInstance().num = 0;
	}

	/** Idles the main looper until cond holds: Retrofit answers arrive from its own threads. */
	protected static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the activity that from starts next and brings it up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<T> c = (Class<T>) Class.forName(next[0].getComponent().getClassName());
			return Robolectric.buildActivity(c, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new roster entry with its own phone; returns {licenceid, personalid, phone}. */
	protected static String[] newLocksmith() {
		int n = ++accounts;
		String[] who = {"ZJ" + n, String.format("11010119800101%04d", n), String.format("139%08d", n)};
		server.addLocksmith(who[0], who[1], who[2], "张师傅" + n, "开锁公司", "2024-01-01", "2030-12-31", "");
		return who;
	}

	/** A locksmith with an account made on the server; returns the phone. */
	protected static String newAccount(String password) {
		String[] who = newLocksmith();
		post("registerpincoderequest", "{\"licenceid\":\"" + who[0] + "\",\"personalid\":\"" + who[1]
				+ "\",\"phone\":\"" + who[2] + "\"}");
		post("register", "{\"phone\":\"" + who[2] + "\",\"password\":\"" + password + "\"}");
		return who[2];
	}

	/** Logs a new account in through LoginActivity and returns the MainActivity it opens. */
	protected static <T extends Activity> T loggedIn() {
		String phone = newAccount("123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.pelbera.kshyapp.R.id.et_ID, phone);
		type(login, com.pelbera.kshyapp.R.id.et_Password, "123456");
		click(login, com.pelbera.kshyapp.R.id.btn_Login);
		return follow(login);
	}

	protected static void post(String call, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "/" + call + ".do").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			c.getInputStream().readAllBytes();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
