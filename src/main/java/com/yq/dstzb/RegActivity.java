/*
 * Runs the registration screen. It checks that the mobile number is exactly 11 characters and that
 * both password fields match, then sends the data as an asynchronous GET request. The JSON reply's
 * "msg" is shown as a toast. On code 0 the number is saved with FileUtil.saveToPre, and a new
 * LoginActivity replaces this screen. The static doReg(String) handler reaches the screen only
 * through the static instance and pmobile, so onCreate and a passing check must come before it.
 */
package com.yq.dstzb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegActivity extends Activity implements OnClickListener{
	public static final String RegUrl = System.getProperty("dstzb.server", "http://s.game-host.example") + "/Game/Tjb/register";
	public static final String MYTAG = "mytag";
	/**
	 * Static so that the static response handler can read it; it is assigned only when the check
	 * passes, just before the request is sent.
	 */
	private static String pmobile = "";

	private EditText rname;
	private EditText rpass;
	private EditText rtpass;
	private Button btn;
	/**
	 * Set in onCreate; the static handler uses it for toasts, for starting LoginActivity and for
	 * finishing.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		rname = (EditText) findViewById(R.id.rname);
		rpass = (EditText) findViewById(R.id.rpass);
		rtpass = (EditText) findViewById(R.id.rtpass);
		btn = (Button) findViewById(R.id.reg1);
		btn.setOnClickListener(this);
		instance = this;
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg1:// 注册
			doReg();
			break;
		}
	}

	private void doReg() {
		String mobile = rname.getText().toString();
		String pass = rpass.getText().toString();
		String repass = rtpass.getText().toString();
		// The length is checked before the password match in the failure branches. So 10 digits
		// shows "too short" even when the passwords differ, and 11 digits with different passwords
		// reaches the last branch. Empty but matching passwords pass.
		if(pass.equals(repass) && mobile.length() == 11){
			pmobile = mobile;
			// Both password copies go to the server, each escaped by Uri.encode.
			String Url = RegUrl+"?mobile=" + Uri.encode(mobile) + "&" + "password=" + Uri.encode(pass) + "&" + "repassword=" + Uri.encode(repass);
			doReg(Url);
		}	
		else if(mobile.length() < 11)
			Toast.makeText(this, "账号长度不够", Toast.LENGTH_SHORT).show();
		else if(mobile.length() > 11)
			Toast.makeText(this, "账号长度过长", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
	}   

	// 同步 http 注册请求
	private void ReqRegHttp(String url) {
		// Blocks until the reply arrives, then passes it to showResponseResult; exceptions are
		// printed and otherwise ignored.
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			showResponseResult(httpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
     //在屏幕上显示结果
	private void showResponseResult(HttpResponse resp) {
		if (null == resp) {
			return;
		}
		HttpEntity entity = resp.getEntity();
		try {
			InputStream inStream = entity.getContent();
			//把字节流变成字符流向下进行
			BufferedReader _reader = new BufferedReader(
					new InputStreamReader(inStream));
			String result = "";
			// Lines are joined without separators; readLine has already removed the breaks.
			for (String _buffer = ""; (_buffer = _reader.readLine()) != null;) {
				result += _buffer;
			}
			System.out.println(result);
			
			JSONObject json = new JSONObject(result);
			int m_code=json.getInt("code");
			String m_msg=json.getString("msg");
			
			if(!m_msg.equals("")){
				Toast toast = Toast.makeText(RegActivity.this, m_msg, Toast.LENGTH_SHORT);
				toast.show();
			}
			if(m_code == 0){
				// Stores the number with an empty password, so that LoginActivity's readFromPre
				// fills in only the account field.
				FileUtil.saveToPre(this, pmobile, "");
				Intent int_login = new Intent(this, LoginActivity.class);
				startActivity(int_login);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply must be a JSON object with an int "code" and a string "msg"; code 0 means success.
	 */
	public static void doReg(String url)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler _responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String resp) {
				System.out.println("send success");
				try {
					JSONObject json = new JSONObject(resp);
					int m_code=json.getInt("code");
					String m_msg=json.getString("msg");
					
					if(!m_msg.equals("")){
						Toast toast = Toast.makeText(RegActivity.instance, m_msg, Toast.LENGTH_SHORT);
						toast.show();
					}
					if(m_code == 0){
						// Saves pmobile, the value from the last check that passed, rather than
						// rereading the field.
						FileUtil.saveToPre(RegActivity.instance, pmobile, "");
						Intent int_login = new Intent(RegActivity.instance, LoginActivity.class);
				        // The new login screen is started before this one finishes, so the app
				        // keeps a screen in front.
				        RegActivity.instance.startActivity(int_login);
				        RegActivity.instance.finish();
					}
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Bad JSON or a missing key leaves the user on this screen with a generic error
	            // toast.
	            Toast.makeText(RegActivity.instance, "服务器返回数据有误", Toast.LENGTH_SHORT).show();
			}
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("send failed");
				// Reached on connection errors and timeouts; the fields keep their contents so the
				// user can retry.
				Toast.makeText(RegActivity.instance, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		};

		// 10000 ms gives a 10 second limit before onFailure runs.
		client.setTimeout(10000);
		client.get(url, _responseHandler);

	}
	    
}
