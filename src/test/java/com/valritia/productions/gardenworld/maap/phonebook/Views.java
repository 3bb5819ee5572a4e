package com.valritia.productions.gardenworld.maap.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/** Finding what the user sees in the screens of the phone book and notices tests. */
class Views {

	/** lays a list out at phone size so that its rows exist */
	static void layout(View v) {
		// Runs what is queued on the main looper first, so changes the screen has posted are in
		// the tree before it is measured.
		shadowOf(Looper.getMainLooper()).idle();
		// A list makes its row views only while it is laid out, so without measure and layout
		// getChildCount stays 0. The size is a fixed 720×1280 portrait screen.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
	}

	/** the first TextView in the tree showing exactly this text, or null */
	static TextView text(View v, String text) {
		// Matches the whole text exactly, not a part of it. The search is depth-first, so the
		// first match in child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** the row (direct child of the list) that shows this text, or null */
	static View row(ViewGroup list, String text) {
		layout(list);
		// Only rows that fit in the 1280-pixel height become children, so a row further down
		// returns null even when the adapter has it.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	/** taps 添加图片 in the notice screen, then this button of its popup: what the screen starts */
	static Intent addImage(Activity a, int button) {
		a.findViewById(R.id.tvAddImg).performClick();
		// Takes the application's latest popup window, so this must come straight after the tap
		// that opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
		// This takes the intent off the queue and gives null when the button started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** the album picker, as the notice screen opens it */
	static Intent album(Activity a) {
		Intent picker = addImage(a, R.id.btn_photo);
		assertEquals(ImgGridViewCheckActivity.class.getName(), picker.getComponent().getClassName());
		return picker;
	}

	/** picks images in the notice screen: album chosen in the popup, the picker answers these files */
	static void pickImages(Activity a, String... paths) {
		Intent picker = album(a);
		// The picker's answer carries the paths under "files" as an ArrayList, in the order given.
		Intent files = new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(paths)));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, files);
	}
}
