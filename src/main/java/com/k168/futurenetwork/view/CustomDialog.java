/*
 * Variant of CustomDialog2 built from the version-notice layout, reusing its title, content and
 * button setters.
 */
package com.k168.futurenetwork.view;

import android.content.Context;

import com.k168.futurenetwork.R;

/**
 * 版本更新提示对话框，没有设置左按钮时只显示右按钮(强制更新)
 */
public class CustomDialog extends CustomDialog2 {

	public CustomDialog(Context context) {
		super(context, R.layout.dialog_version_notice);
	}
}
