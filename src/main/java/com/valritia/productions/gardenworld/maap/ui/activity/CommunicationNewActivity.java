package com.valritia.productions.gardenworld.maap.ui.activity;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

public class CommunicationNewActivity extends BaseActivity {
	   /**
	    * Android creates it through this no-argument form; this layout is always used.
	    */
	   public CommunicationNewActivity() {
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
