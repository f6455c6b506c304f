/*
 * Dialog in the custom_dialog style whose title, content and two buttons are filled by setters.
 * The setters find their views by ID in the layout given at construction.
 */
package com.k168.futurenetwork.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.k168.futurenetwork.R;

/**
 * 带标题、内容和左右两个按钮的对话框，不设置标题和内容时显示布局自带的文字(退出登录)
 */
public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context) {
		this(context, R.layout.custom_dialog2);
	}

	protected CustomDialog2(Context context, int layoutId) {
		super(context, R.style.custom_dialog);
		// The layout is set here, so the setters work right after construction. A layout passed in
		// by a subclass must contain tv_title, tv_content, button_left and button_right.
		setContentView(layoutId);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.tv_content)).setText(content);
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		setButton(R.id.button_left, text, listener);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		setButton(R.id.button_right, text, listener);
	}

	private void setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
