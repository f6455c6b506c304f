/*
 * Exposes a login method that page scripts in a WebView can call. It splits a comma-separated
 * string, makes its first field the uid and its second the username, and stores the result as the
 * app-wide PsdApplication.userInfo.
 */
package com.k168.futurenetwork.appinterface;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.model.UserInfo;

public class JavaScriptInterface {
    private Context context;


    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void login(String jsonStr) {
        System.out.println("sLoginJSON=" + jsonStr);
        // An empty or null string leaves the stored user as it was, and fields after the second
        // are ignored: "12,tom,x" sets uid "12" and username "tom".
        if (!TextUtils.isEmpty(jsonStr)) {
            String[] array = jsonStr.split(",");
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(array[0]);
            userInfo.setUsername(array[1]);
            PsdApplication.userInfo = userInfo;
        }

    }


}
