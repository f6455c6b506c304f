/*
 * Collects account, password, repeated password and email, and checks them in a fixed order. The
 * first failure shows a toast and stops the attempt. Once all checks pass and a network is
 * available, it sends username, password and email through VolleyUtils.getString as a GET to the
 * register endpoint. The callback parses the JSON into a ResultModel. It closes the screen when
 * the error field is "0" and otherwise shows the server message or a default failure text.
 */
package com.k168.futurenetwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.model.ContentModel;
import com.k168.futurenetwork.model.ResultModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.UniversalUtils;

import java.util.HashMap;

/**
 * @function 注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_text;
	private ImageButton titleBar_left_bt;//左标题按钮
	private Button right_register_go;
	/**
	 * right_register_name's text is read and sent as the email, not as a name.
	 */
	private EditText right_register_account,right_register_pwd,right_register_repeatPwd,right_register_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psd_right_register);
		findViewById();
	}

	private void findViewById() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("注册");

		titleBar_left_bt = (ImageButton) findViewById(R.id.left_btn);
		titleBar_left_bt.setImageResource(R.drawable.arrow_back);
		titleBar_left_bt.setVisibility(View.VISIBLE);
		titleBar_left_bt.setOnClickListener(this);

		right_register_go = (Button) findViewById(R.id.right_register_go);
		right_register_go.setOnClickListener(this);

		right_register_account = (EditText) findViewById(R.id.right_register_account);
		right_register_pwd = (EditText) findViewById(R.id.right_register_pwd);
		right_register_repeatPwd = (EditText) findViewById(R.id.right_register_repeatpwd);
		right_register_name = (EditText) findViewById(R.id.right_register_name);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_register_go:
			goRegister();
			break;
		}

	}

	

	// 注册
	private void goRegister() {
		String account = right_register_account.getText().toString().trim();
		String pwd = right_register_pwd.getText().toString().trim();
		String repeatPwd = right_register_repeatPwd.getText().toString().trim();
		String email = right_register_name.getText().toString().trim();
		
		// The chain stops at the first failed check. Empty-field and mismatch failures also move
		// focus to that field, while the two format checks only show a toast.
		if(TextUtils.isEmpty(account)){
			UniversalUtils.showToast(this, "用户名称不能为空！");
			right_register_account.requestFocus();
		}else if(! UniversalUtils.isCorrectUserName(account)){
			UniversalUtils.showToast(this, "用户名只能包含英文、数字和_，长度6-60位！");
		}else if(TextUtils.isEmpty(pwd)){
			UniversalUtils.showToast(this, "登录密码不能为空！");
			right_register_pwd.requestFocus();
		}else if(! UniversalUtils.isCorrectPwd(pwd)){
			UniversalUtils.showToast(this, "密码只能包含字母、数字、下划线，长度6-18位！");
		}else if(TextUtils.isEmpty(repeatPwd)){
			UniversalUtils.showToast(this, "重复密码不能为空！");
			right_register_repeatPwd.requestFocus();
		}else if(!repeatPwd.equals(pwd)){
			UniversalUtils.showToast(this, "两次输入的密码不一致！");
			right_register_repeatPwd.requestFocus();
		}else if(TextUtils.isEmpty(email)){
			UniversalUtils.showToast(this, "邮箱不能为空！");
			right_register_name.requestFocus();
		}else if(!CommonUtils.isOpenNetwork(this)){
			UniversalUtils.showToast(this, "网络不给力，请调整好您的网络！");
			return;
		}else{
			// These keys are the request parameters handed to VolleyUtils.getString along with the
			// URL and method.
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("username", account);
			param.put("password", pwd);
			param.put("email", email);
			VolleyUtils.getString(RegisterActivity.this, "http://bbs.forum.example/plugin.php?id=register&func=register&submit=1&", Request.Method.GET, new ResultCallBack() {
				@Override
				public void handleSuccess(String sJSON) {
					System.out.println("sJSON="+sJSON);
					ResultModel<ContentModel> resultModel = null;
					// An empty response body produces no toast and leaves the screen open.
					if(!TextUtils.isEmpty(sJSON)){
						resultModel = ResultParser.parseJSON(sJSON, ResultModel.class);
						String sMsg = resultModel.getMsg();
						// The error code is compared as a string, so only exactly "0" counts as
						// success. A null error field would throw here.
						if(resultModel.getError().equals("0")){
							// A blank server message falls back to a fixed success text. The
							// activity then finishes, returning to the previous screen.
							UniversalUtils.showToast(RegisterActivity.this, TextUtils.isEmpty(sMsg)?"注册成功":sMsg);
							RegisterActivity.this.finish();
						}else{
							UniversalUtils.showToast(RegisterActivity.this, TextUtils.isEmpty(sMsg)?"注册失败":sMsg);
						}
					}
				}
				@Override
				public void handleError() {
	
				}},false,param);
		}

	}
}
