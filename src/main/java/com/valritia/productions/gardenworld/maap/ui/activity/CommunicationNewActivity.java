package com.valritia.productions.gardenworld.maap.ui.activity;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

public class CommunicationNewActivity extends BaseActivity {
	   /**
	    * The layoutID argument is ignored; this layout is always used.
	    */
	   public CommunicationNewActivity(int layoutID) {
			super(R.layout.activity_communication_new);

		}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initActivity() {

	}

	@Override
	protected void initEvents() {

	}

}
