/*
 * Shows registrations in two tabs, not yet contacted and already contacted, each backed by its own
 * fragment class. The title is set after the base activity builds its layout, and the new-mail
 * indicator is hidden.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentRegistrationHaveContact;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentRegistrationNoContact;

import java.util.List;

public class RegistrationDetailActivity extends MsgSlideActivity {

	public static final int FRAGMENT_ONE = 0;

	public static final int FRAGMENT_TWO = 1;

	private TextView tvTitle;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {

		tabs.add(new TabInfo(FRAGMENT_ONE, "未联系",
				FragmentRegistrationNoContact.class));

		tabs.add(new TabInfo(FRAGMENT_TWO, "已联系",
				FragmentRegistrationHaveContact.class));
		// Returning FRAGMENT_ONE opens the not-contacted tab first.
		return FRAGMENT_ONE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("招生报名");
		mail_new.setVisibility(View.GONE);
	}

}
