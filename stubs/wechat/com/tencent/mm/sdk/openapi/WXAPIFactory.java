/*
 * Stand-in for the WeChat open SDK (no registry serves it). WeChat is not installed here, so the
 * API it hands out logs through android.util.Log (tag "WXAPI") what the app registers and sends.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXWebpageObject page = req.message.mediaObject;
				Log.i("WXAPI", "sendReq app=" + appId + " scene=" + req.scene + " title=" + req.message.title + " description="
						+ req.message.description + " url=" + page.webpageUrl + " thumb="
						+ (req.message.thumbData == null ? 0 : req.message.thumbData.length) + " bytes");
				return true;
			}
		};
	}
}
