/*
 * Builds a Volley StringRequest, tags it with the context and adds it to PsdApplication.queue. The
 * response text or the failure is passed to the ResultCallBack.
 */
package com.k168.futurenetwork.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k168.futurenetwork.PsdApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley请求的统一入口
 */
public class VolleyUtils {

	/**
	 * 发送字符串请求，结果在主线程回调
	 * 
	 * @param context
	 *            请求的tag，页面关闭时用queue.cancelAll(context)取消
	 * @param method
	 *            Request.Method.GET或POST
	 * @param showDialog
	 *            调用方均传false
	 * @param params
	 *            GET时拼接到url后，POST时放在请求体中，可为null
	 */
	public static void getString(Context context, String url, int method, final ResultCallBack callBack,
			boolean showDialog, final HashMap<String, String> params) {
		// For GET, params go into the query string because Volley sends getParams only as a body,
		// for methods that have one. Pairs follow HashMap iteration order, not insertion order.
		if (method == Request.Method.GET && params != null) {
			// The first separator depends on the URL: none if it already ends in "?" or "&", "&"
			// if it already has a query, otherwise "?". For example, "x?a=1" with {b: "c d"} gives
			// "x?a=1&b=c%20d".
			String separator = url.endsWith("?") || url.endsWith("&") ? "" : (url.contains("?") ? "&" : "?");
			StringBuilder builder = new StringBuilder(url);
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.append(separator).append(Uri.encode(param.getKey())).append('=')
						.append(Uri.encode(param.getValue()));
				separator = "&";
			}
			url = builder.toString();
		}
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callBack.handleSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.handleError();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returned for every method, but Volley does not use it for GET, so params are not
				// sent twice.
				return params;
			}
		};
		request.setTag(context);
		PsdApplication.queue.add(request);
	}
}
