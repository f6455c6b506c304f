/*
 * Stand-in for the WeChat open SDK (no registry serves it): only the members the app calls.
 * WeChat itself is not here; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
