/*
 * Shows the feedback layout under a title bar whose left button, drawn as a back arrow, closes the
 * page.
 */
package com.k168.futurenetwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.k168.futurenetwork.R;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		ImageButton titleBarLeftBtn = (ImageButton) findViewById(R.id.left_btn);
		titleBarLeftBtn.setImageResource(R.drawable.arrow_back);
		titleBarLeftBtn.setVisibility(View.VISIBLE);
		titleBarLeftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("意见反馈");
	}

	/**
	 * Only the left title-bar button is given this listener, so every click means going back.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
