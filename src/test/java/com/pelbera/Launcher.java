package com.pelbera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbera.kshyapp.QidongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host: QidongActivity under Robolectric, against the server stand-in, and
 * prints what the screen it lands on shows. Run: mvn -B test -Dtest=Launcher
 */
public class Launcher extends JobTest {

	@Test
	public void start() {
		QidongActivity splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
		idle(1500);
		Activity screen = follow(splash);
		StringBuilder shown = new StringBuilder();
		print(screen.getWindow().getDecorView(), shown);
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ":" + shown);
	}

	private static void print(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.append(" [").append(t.getText().length() > 0 ? t.getText() : t.getHint()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
