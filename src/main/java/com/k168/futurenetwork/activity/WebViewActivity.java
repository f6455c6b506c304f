/*
 * Shows an article in a WebView with JavaScript enabled. The intent's "url" extra is loaded and
 * its "title" extra goes into the title bar, and a progress bar is shown while a page loads. The
 * left title-bar button closes the page. The right one passes the intent's title, content, url and
 * imgUrl extras unchanged to ShareActivity.
 */
package com.k168.futurenetwork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.k168.futurenetwork.R;
import com.k168.futurenetwork.appinterface.JavaScriptInterface;

/**
 * 文章页面：加载url，右上角分享
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psd_webview);
		// This no-argument overload wires up the views. It must run before loadUrl because it
		// assigns webView and progressBar.
		findViewById();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private void findViewById() {
		ImageButton titleBarLeftBtn = (ImageButton) findViewById(R.id.left_btn);
		titleBarLeftBtn.setImageResource(R.drawable.arrow_back);
		titleBarLeftBtn.setVisibility(View.VISIBLE);
		titleBarLeftBtn.setOnClickListener(this);
		ImageButton titleBarRightBtn = (ImageButton) findViewById(R.id.right_btn);
		titleBarRightBtn.setImageResource(R.drawable.top_ico_share);
		titleBarRightBtn.setVisibility(View.VISIBLE);
		titleBarRightBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on for the page's scripts to reach the bridge registered on the next
		// line.
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面通过JavaScriptInterface.login("uid,username")把登录用户交给应用
		webView.addJavascriptInterface(new JavaScriptInterface(this), "JavaScriptInterface");
		// With a WebViewClient set, links open inside this WebView. The progress bar is shown each
		// time a page starts and hidden when it finishes.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(this, ShareActivity.class);
			// A missing extra is passed on as null.
			for (String key : new String[] { "title", "content", "url", "imgUrl" }) {
				intent.putExtra(key, getIntent().getStringExtra(key));
			}
			startActivity(intent);
			break;
		}
	}
}
