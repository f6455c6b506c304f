/*
 * Login screen that fills in saved credentials, checks that both fields are filled, and sends them
 * in a GET request through VolleyUtils. The JSON reply is parsed into UserModel2, and the login
 * counts as successful only when its data holds a non-empty username. On success the user data
 * goes into PsdApplication.userInfo, the remembered credentials are saved or blanked according to
 * the checkbox, and the screen returns result code 200 and closes. register opens RegisterActivity
 * with a slide animation.
 */
package com.k168.futurenetwork.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.model.UserInfo;
import com.k168.futurenetwork.model.UserModel2;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.UniversalUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton titleBarLeftBtn;
	private TextView titleBar_text;
	private EditText et_account;
	private EditText et_password;
	private SharedPreferences sp;
	private CheckBox cb_remember;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// "user" is the same file name as PsdApplication.SHARED_PREFERENCES_USER.
		sp = getSharedPreferences("user", MODE_PRIVATE);
		findViewById();
		
	}

	/**
	 * A no-argument overload, separate from the framework's findViewById(int). It must run after
	 * setContentView, so the views exist, and after sp is set, since it reads the saved
	 * credentials.
	 */
	protected void findViewById() {
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);
		titleBarLeftBtn = (ImageButton) findViewById(R.id.left_btn);
		titleBar_text = (TextView) findViewById(R.id.title_text);
		titleBarLeftBtn.setImageResource(R.drawable.arrow_back);
		titleBarLeftBtn.setVisibility(View.VISIBLE);
		titleBar_text.setText("登录");
		et_account=(EditText) findViewById(R.id.et_account);
		et_password=(EditText) findViewById(R.id.et_password);
		titleBarLeftBtn.setOnClickListener(this);
		
		String username = sp.getString("username", "");
		// Fields are filled only when a username was saved; logging in with the box unchecked
		// saves "", so the next visit starts empty.
		if(!TextUtils.isEmpty(username)){
			String password = sp.getString("password", "");
			cb_remember.setChecked(true);
			et_account.setText(username);
			et_password.setText(password);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		}

	}
    /**
     * The public signature with a View argument is the form Android requires of handlers named in
     * a layout's android:onClick.
     */
    public void login(View view){
    	final String account = et_account.getText().toString();
    	final String password = et_password.getText().toString();
    	// TextUtils.isEmpty only rejects zero length, so input of spaces only passes these checks.
    	if(TextUtils.isEmpty(account)){
    		UniversalUtils.showToast(this, "账户不能为空");
    		return;
    	}
    	if(TextUtils.isEmpty(password)){
    		UniversalUtils.showToast(this, "密码不能为空");
    		return;
    	}	
    	ResultCallBack callBack = new ResultCallBack() {
			@Override
			public void handleSuccess(String result) {
				// An empty reply does nothing at all, and a parse exception is only printed, so
				// neither case shows a toast.
				if(!TextUtils.isEmpty(result)){
					System.out.println(result);
					try {
						TypeToken<UserModel2> typeToken = new TypeToken<UserModel2>(){};
						UserModel2 login = ResultParser.parseJSON(result, typeToken);
						boolean success=false;
						if(login!=null){
							UserInfo userInfo = login.getData();
							if(userInfo!=null){
								String username = userInfo.getUsername();
								// Success needs the parsed model, its data and a non-empty
								// username; if any one is missing, the error toast is shown.
								if(!TextUtils.isEmpty(username)){
									success=true;
									PsdApplication.userInfo = userInfo;
									//保存用户登录信息到本地
									SharedPreferences.Editor edit = sp.edit();
									// The checkbox is read when the reply arrives, not when the
									// button was pressed; the stored values are the account and
									// password captured at click time.
									if(cb_remember.isChecked()){
										edit.putString("username", account);
										edit.putString("password", password);
									}else{
										edit.putString("username", "");
										edit.putString("password", "");
									}
									edit.commit();
								}
							}
						}
						if(success){
							UniversalUtils.showToast(LoginActivity.this, "登录成功！");
							// 200 tells the calling activity that the login succeeded.
							setResult(200);
							LoginActivity.this.finish();
						}else{
							UniversalUtils.showToast(LoginActivity.this, "用户或密码错误！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}

			@Override
			public void handleError() {
				
				
			}
		};
		// Uri.encode escapes reserved characters, so an account such as "a&b" is sent as "a%26b"
		// and cannot split the query string.
		String url = "http://bbs.newsportal.example/member.php?mod=api&action=login&isjson=yes&username="+Uri.encode(account)+"&password="+ Uri.encode(password);
		VolleyUtils.getString(this,url,Request.Method.GET,callBack,false,null);
    }
    public void register(View view){
    	Intent intent = new Intent(this,RegisterActivity.class);
		this.startActivity(intent);
		// The new screen slides in from the right while this one slides out to the left.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
