package com.valritia.productions.gardenworld.maap.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the fragment tests do: host a fragment in a plain activity, follow what a tap starts. */
final class Hosts {

	/**
	 * Static helpers only, so there is no instance.
	 */
	private Hosts() {
	}

	/**
	 * the fragment, added to a new plain activity and shown (resumed); the image loader set up as the
	 * app's first screen (a BaseActivity) leaves it
	 */
	static FragmentActivity host(Fragment f) {
		// The loader is a process-wide singleton, so it is set up once and later tests reuse it.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The commit is asynchronous; running it now makes the fragment's views findable on
		// return.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/** taps the view and returns the screen it started */
	static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// This takes the intent off the queue, so it is null when the tap started nothing, and the
		// same start is never returned twice.
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertOpens(Class<?> screen, Intent started) {
		// started must not be null.
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** without a session the tap shows the login prompt, whose button opens the login screen */
	static void assertAsksToLogIn(Activity a, int id) {
		assertEquals(null, tap(a, id));
		// Reads the static dialog field, so it sees the most recently shown prompt.
		assertEquals(true, MessageDialog.dialogDel.isShowing());
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		assertOpens(LoginActivity.class, shadowOf(a).getNextStartedActivity());
		// Confirming both opens the login screen and closes the prompt.
		assertEquals(false, MessageDialog.dialogDel.isShowing());
	}
}
