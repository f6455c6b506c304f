/*
 * Launches SplashActivity under Robolectric and waits until it starts its next activity.
 * NewMainActivity is then built from that intent, and once its home page has loaded, every
 * visible, non-empty TextView in its window is printed.
 */
package com.k168.futurenetwork;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: bash .ci/app start): Robolectric creates PsdApplication from the
 * manifest and launches SplashActivity; once the splash has finished, the NewMainActivity it
 * opens is built and the texts of its home page are printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		AppTestBase.waitFor(() -> {
			// Each pass moves the main looper's clock on by 100 ms so the splash's delayed
			// messages fire; the started intent is kept in next[0].
			AppTestBase.idleFor(100);
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next[0]).setup().get();
		// The loading image turning GONE marks the home page as loaded; waitFor fails after 15
		// seconds.
		AppTestBase.waitFor(() -> main.iv_default_loading.getVisibility() == View.GONE);
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Walks the tree depth first, so texts print in view-tree order. TextView subclasses such
		// as buttons are printed too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
