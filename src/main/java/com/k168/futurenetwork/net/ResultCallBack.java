/*
 * Callback pair for a request: one method receives the response text, the other signals failure
 * without any details.
 */
package com.k168.futurenetwork.net;

public abstract class ResultCallBack {

	public ResultCallBack() {

	}

	public abstract void handleSuccess(String result);

	public abstract void handleError();

}
