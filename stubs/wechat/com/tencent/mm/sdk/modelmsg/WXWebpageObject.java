/* Stand-in for the WeChat open SDK (no registry serves it): only the members the app calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
