/*
 * Reuses HealthInfomationActivity's list and article dialog for a keyword search within the column
 * given by the intent extra "tag". initViews is overridden without calling the parent, so no title
 * or note is set and nothing is queried until the search button is pressed. A blank trimmed
 * keyword shows a prompt; otherwise all categories are searched with that keyword.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

/**
 * 知识搜索：按输入的关键字搜本栏目（tag）的文章，列表和正文同 HealthInfomationActivity
 */
public class KnowledgesearchActivity extends HealthInfomationActivity {

	private EditText etContent;

	public KnowledgesearchActivity() {
		super(R.layout.activity_knowledgesearch);
	}

	@Override
	protected void initViews() {
		tag = getIntent().getStringExtra("tag");
		etContent = (EditText) findViewById(R.id.etContent);
		initList();
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.imgbSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = etContent.getText().toString().trim();
				if (StringUtils.isEmpty(keyword)) {
					CommonTools.showShortToast(KnowledgesearchActivity.this, "请输入关键字");
					return;
				}
				queryInformations("", keyword);
			}
		});
	}
}
