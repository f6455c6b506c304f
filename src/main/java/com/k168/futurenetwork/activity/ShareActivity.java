/*
 * Share sheet that reads title, content, url and imgUrl from the launching intent and loads the
 * image in the background as a thumbnail. Grid positions 1 and 2 send the url as a webpage message
 * to a WeChat chat or to Moments through the IWXAPI created in onCreate; the other positions only
 * show a toast. Any tap on an item closes the activity.
 */
package com.k168.futurenetwork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.k168.futurenetwork.Constants;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.adapter.ShareAdapter;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private GridView layout_share_gv;
	private Button layout_share_cancel;
	
	private IWXAPI mApi;
	private String title_;
	private String content_;
	private String url_;
	private String imgUrl_;
	/**
	 * Stays null until the image loader finishes; a share made before then falls back to the
	 * bundled ic_share drawable.
	 */
	private Bitmap wx_thumb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findViewById();
		setListener();
		mApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
	}
	
	/**
	 * Besides inflating the layout, stretches the window to fill the screen and copies the share
	 * fields out of the intent; with no intent they all stay null.
	 */
	private void setContentView(){
		setContentView(R.layout.layout_share);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();
		if(intent != null){
			title_ = intent.getStringExtra("title");
			content_ = intent.getStringExtra("content");
			url_ = intent.getStringExtra("url");
			imgUrl_ = intent.getStringExtra("imgUrl");
			// 缩略图: loaded in the background; until it arrives, sharing uses ic_share
			ImageLoader.getInstance().loadImage(imgUrl_, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					wx_thumb = loadedImage;
				}
			});
		}
	}

	private void findViewById() {
		layout_share_gv = (GridView) findViewById(R.id.layout_share_gv);
		layout_share_gv.setAdapter(new ShareAdapter(this));
		layout_share_cancel = (Button) findViewById(R.id.layout_share_cancel);
	}

	private void setListener() {
		layout_share_gv.setOnItemClickListener(this);
		layout_share_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_share_cancel:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			UniversalUtils.showToast(this, "此功能正在开发中..");
			break;
		case 1://微信好友
			if (!TextUtils.isEmpty(url_)) {
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = url_;
				WXMediaMessage msg = new WXMediaMessage(webPage);

				msg.title = title_;
				msg.description = content_;

				if(wx_thumb == null){
					wx_thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
				}
				// Scales to a fixed 120x120. createScaledBitmap can return the source itself when
				// it is already that size, so the source is recycled only when a new bitmap was
				// made.
				Bitmap thumb = Bitmap.createScaledBitmap(wx_thumb, 120, 120, true);// 图片过大，压缩处理
				if (thumb != wx_thumb) {
					wx_thumb.recycle();//释放资源占用
				}
				msg.thumbData = CommonUtils.bmpToByteArray(thumb, true);
				sendWebPageToWX(msg, 0);
			} else {
				UniversalUtils.showToast(this, "分享失败");
			}
			break;
		case 2://微信朋友圈
			if (!TextUtils.isEmpty(url_)) {
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = url_;
				WXMediaMessage msg = new WXMediaMessage(webPage);

				msg.title = title_;
				msg.description = content_;

				if(wx_thumb == null){
					wx_thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
				}
				Bitmap thumb = Bitmap.createScaledBitmap(wx_thumb, 120, 120, true);// 图片过大，压缩处理
				if (thumb != wx_thumb) {
					wx_thumb.recycle();//释放资源占用
				}
				msg.thumbData = CommonUtils.bmpToByteArray(thumb, true);
				sendWebPageToWX(msg, 1);
			} else {
				UniversalUtils.showToast(this, "分享失败");
			}
			break;
		case 3:
			UniversalUtils.showToast(this, "此功能正在开发中..");
			break;
		case 4:
			UniversalUtils.showToast(this, "此功能正在开发中..");
			break;
		}
		// Runs after every branch, including the toast-only ones, so the sheet always closes after
		// a tap.
		finish();
	}
	
	/**
	 * flag 0 sends to a single chat session; any other value sends to the timeline.
	 */
	private void sendWebPageToWX(WXMediaMessage msg, int flag) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		mApi.sendReq(req);
	}

	/**
	 * Joins the prefix to the current time in milliseconds, giving "webpage" followed by the
	 * digits; a null prefix yields only the digits.
	 */
	private String buildTransaction(String text) {
		return (text == null) ? String.valueOf(System.currentTimeMillis()) : text + System.currentTimeMillis();
	}
}
