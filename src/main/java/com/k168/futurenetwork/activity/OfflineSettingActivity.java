/*
 * Shows fifteen category check boxes and keeps the set of checked ones in the private
 * "OfflineSetting" preferences under "codes", stored as the boxes' String tags joined by commas.
 * initLayout reads the saved string, collects the boxes into checkBoxes and re-checks every box
 * whose tag appears in it. After that, every toggle calls onCheckedChanged, which rebuilds the
 * whole string from checkBoxes and commits it. The list must be filled before any box is checked,
 * because the rebuild walks that list.
 */
package com.k168.futurenetwork.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.k168.futurenetwork.R;

import java.util.ArrayList;

/**
 * @function 离线设置
 *
 */
public class OfflineSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private ImageButton titleBarLeftBtn;
	private TextView titlebar_text;
	
	private CheckBox cb_baby,cb_klcb,cb_hjly,cb_jjh,cb_pic,cb_edu;
	private CheckBox cb_ent,cb_sports,cb_tech,cb_mil,cb_society;
	private CheckBox cb_psy,cb_health,cb_music,cb_food;
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * The order of this list sets the order of codes in the stored string.
	 */
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	
	/**
	 * Mirrors the last value read from or written to the preferences. It is null if nothing was
	 * ever saved.
	 */
	private String codes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_setting);
		initLayout();
		
	}
	
	private void initLayout() {
		sharedPreferences = getSharedPreferences("OfflineSetting", MODE_PRIVATE);
		// Returns null on first launch or after all boxes were cleared, because the key is then
		// removed rather than stored empty.
		codes = sharedPreferences.getString("codes", null);
		
		titleBarLeftBtn = (ImageButton) findViewById(R.id.left_btn);
		titlebar_text = (TextView) findViewById(R.id.title_text);
		titleBarLeftBtn.setImageResource(R.drawable.arrow_back);
		titleBarLeftBtn.setVisibility(View.VISIBLE);
		titlebar_text.setText("离线设置");
		titleBarLeftBtn.setOnClickListener(this);
		
		cb_baby = (CheckBox) findViewById(R.id.cb_baby);
		cb_klcb = (CheckBox) findViewById(R.id.cb_klcb);
		cb_hjly = (CheckBox) findViewById(R.id.cb_hjly);
		cb_jjh  = (CheckBox) findViewById(R.id.cb_jjh);
		cb_pic = (CheckBox) findViewById(R.id.cb_pic);
		cb_edu = (CheckBox) findViewById(R.id.cb_edu);
		cb_ent= (CheckBox) findViewById(R.id.cb_ent);
		cb_sports = (CheckBox) findViewById(R.id.cb_sports);
		cb_tech = (CheckBox) findViewById(R.id.cb_tech);
		cb_mil = (CheckBox) findViewById(R.id.cb_mil);
		cb_society = (CheckBox) findViewById(R.id.cb_society);
		cb_psy = (CheckBox) findViewById(R.id.cb_psy);
		cb_health = (CheckBox) findViewById(R.id.cb_health);
		cb_music = (CheckBox) findViewById(R.id.cb_music);
		cb_food = (CheckBox) findViewById(R.id.cb_food);
		
		cb_baby.setOnCheckedChangeListener(this);
		cb_klcb.setOnCheckedChangeListener(this);
		cb_hjly.setOnCheckedChangeListener(this);
		cb_jjh.setOnCheckedChangeListener(this);
		cb_pic.setOnCheckedChangeListener(this);
		cb_edu.setOnCheckedChangeListener(this);
		cb_ent.setOnCheckedChangeListener(this);
		cb_sports.setOnCheckedChangeListener(this);
		cb_tech.setOnCheckedChangeListener(this);
		cb_mil.setOnCheckedChangeListener(this);
		cb_society.setOnCheckedChangeListener(this);
		cb_psy.setOnCheckedChangeListener(this);
		cb_health.setOnCheckedChangeListener(this);
		cb_music.setOnCheckedChangeListener(this);
		cb_food.setOnCheckedChangeListener(this);
		
		// These adds must come before the restore below. Each setChecked(true) there fires
		// onCheckedChanged, which rebuilds "codes" from this list.
		checkBoxes.add(cb_baby);
		checkBoxes.add(cb_klcb);
		checkBoxes.add(cb_hjly);
		checkBoxes.add(cb_jjh);
		checkBoxes.add(cb_pic);
		checkBoxes.add(cb_edu);
		checkBoxes.add(cb_ent);
		checkBoxes.add(cb_sports);
		checkBoxes.add(cb_tech);
		checkBoxes.add(cb_mil);
		checkBoxes.add(cb_society);
		checkBoxes.add(cb_psy);
		checkBoxes.add(cb_health);
		checkBoxes.add(cb_music);
		checkBoxes.add(cb_food);
		
		// A value with a comma, such as "a,b", is split and each part is matched against every
		// tag. A single code such as "a" has no comma and is compared whole.
		if (!TextUtils.isEmpty(codes)) {
			if (codes.contains(",")) {
				String[] strings = codes.split(",");
				for (String c : strings) {
					for (CheckBox checkBox : checkBoxes) {
						// A box with no tag yields null here, so it never matches a stored code.
						String code = (String) checkBox.getTag();
						if (c.equals(code)) {
							checkBox.setChecked(true);
						}
					}
				}
			} else {
				for (CheckBox checkBox : checkBoxes) {
					String code = (String) checkBox.getTag();
					if (codes.equals(code)) {
						checkBox.setChecked(true);
					}
				}
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The value is rebuilt from scratch on every change instead of adding or removing one
		// code. Removing first means an empty selection leaves no key at all.
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.remove("codes");
		codes = null;
		boolean first = true;
		StringBuilder stringBuilder = new StringBuilder();
		for (CheckBox checkBox : checkBoxes) {
			String code = (String) checkBox.getTag();
			// Checked boxes without a tag are skipped, so they are never saved.
			if (checkBox.isChecked() && !TextUtils.isEmpty(code)) {
				// The first flag keeps a leading comma out. For example, checked tags x and z give
				// "x,z".
				if (first) {
					stringBuilder.append(code);
					first = false;
				} else {
					stringBuilder.append("," + code);
				}
			}
		}
		codes = stringBuilder.toString();
		if (!TextUtils.isEmpty(codes)) {
			edit.putString("codes", codes);
		}
		// commit writes synchronously, so the value is on disk before the screen can finish.
		edit.commit();
		
	}
}
