/*
 * Registers every page derived from it in the shared PsdApplication.activities list when it is
 * created and removes it when it is destroyed, so the list holds only pages that still exist.
 */
package com.k168.futurenetwork.activity;

import android.app.Activity;
import android.os.Bundle;

import com.k168.futurenetwork.PsdApplication;

/**
 * 除NewMainActivity外所有页面的基类，把页面登记到PsdApplication.activities中，
 * 供退出程序和强制更新时统一关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PsdApplication.activities.add(this);// 添加当前activity到activity管理器
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PsdApplication.activities.remove(this);// 从activity管理器删除当前activity
	}
}
