/*
 * Runs the login screen. It takes a mobile number and password, sends them as an asynchronous GET
 * request, and reads back a JSON reply that holds "code" and "msg". A non-empty msg is shown as a
 * toast, and code 0 passes the number to BusinessOperation.SendNum and closes the screen. The
 * static handler in doLogin(String) reaches the screen only through the static fields instance and
 * m_snum, so onCreate must have run before it is used. The register button swaps this screen for
 * RegActivity.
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

public class LoginActivity extends Activity implements OnClickListener{
	/**
	 * The host comes from the system property "dstzb.server", with a default when it is unset;
	 * doLogin appends the query string.
	 */
	public static final String LoginUrl = System.getProperty("dstzb.server", "http://s.game-host.example") + "/Game/Tjb/login";
	public static final String MYTAG = "mytag";
	private EditText tname;
	private EditText tpass;
	private Button btn_login;
	private Button btn_reg;

	/**
	 * Set on every login tap before the empty-field check, so it can hold a number that was never
	 * sent; the static response handler reads it on success.
	 */
	public static String m_snum = "";
	/**
	 * Assigned in onCreate and stays null until then; the static handler uses it as the Toast
	 * context and to finish the screen.
	 */
	public static Activity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		tname = (EditText) findViewById(R.id.tname);
		tpass = (EditText) findViewById(R.id.tpass);
		btn_login = (Button) findViewById(R.id.btn);
		btn_reg = (Button) findViewById(R.id.reg);
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		// Fills both fields from stored values; RegActivity stores a new number with an empty
		// password through saveToPre before reopening this screen.
		FileUtil.readFromPre(this, tname, tpass);
		instance = this;
	}	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn:// 登录
			doLogin();
			break;
		case R.id.reg:// 注册
			doReg();
			break;
		}
	}

	private void doReg() {
		Intent int_reg = new Intent(this, RegActivity.class);
		startActivity(int_reg);
		// Closing here means the back key does not return to this screen; RegActivity starts a
		// fresh LoginActivity when registration succeeds.
		finish();
	}

	private void doLogin() {
		String mobile = tname.getText().toString();
		String pass = tpass.getText().toString();
		m_snum = mobile;
		// Uri.encode escapes reserved characters, so a password "a&b" is sent as "a%26b" and is
		// not split into an extra parameter.
		String Url = LoginUrl+"?mobile=" + Uri.encode(mobile) + "&" + "password=" + Uri.encode(pass);
		if (!mobile.equals("") && !pass.equals(""))
			doLogin(Url);
		else
			Toast.makeText(this, "请填写好账号密码！", Toast.LENGTH_SHORT).show();
	}

	// 同步 http 登录请求
	private void ReqLoginHttp(String url) {
		// Blocks until the server answers, then hands the response to showResponseResult; any
		// exception is only printed.
		HttpGet httpGet = new HttpGet(url);//获取一个参数发送请求
		HttpClient httpClient = new DefaultHttpClient();//执行这个请求
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);//执行请求
			showResponseResult(httpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在屏幕上显示返回结果
	private void showResponseResult(HttpResponse resp) {
		if (null == resp) {
			return;
		}
		HttpEntity entity = resp.getEntity();
		try {
			InputStream inStream = entity.getContent();
			BufferedReader _reader = new BufferedReader(
					new InputStreamReader(inStream));
			String result = "";
			// readLine drops line breaks and the lines are joined with no separator, which still
			// leaves valid JSON.
			for (String _buffer = ""; (_buffer = _reader.readLine()) != null;) {
				result += _buffer;
			}
			System.out.println(result);
			
			// A missing "code" or "msg" key throws, which the catch below only prints, so the user
			// sees nothing.
			JSONObject json = new JSONObject(result);
			int m_code=json.getInt("code");
			String m_msg=json.getString("msg");
			if(!m_msg.equals("")){
				Toast toast = Toast.makeText(this, m_msg, Toast.LENGTH_SHORT);
				toast.show();
			}
			if(m_code == 0){
				BusinessOperation.SendNum(m_snum);
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 异步 http GET 登录
	public static void doLogin(String url)
		{
			// Reports through the static instance and m_snum rather than through an enclosing
			// screen, because this method is static.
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
							Toast toast = Toast.makeText(LoginActivity.instance, m_msg, Toast.LENGTH_SHORT);
							toast.show();
						}
						if(m_code == 0){
							BusinessOperation.SendNum(m_snum);
							instance.finish();
						}
							
					} catch (Exception e) {
			            e.printStackTrace();
			            // Any parse or key error in the reply ends here with a generic toast, and
			            // the screen stays open.
			            Toast.makeText(LoginActivity.instance, "服务器返回数据有误", Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onFailure(Throwable error) {
					System.out.println("send failed");
					Toast.makeText(LoginActivity.instance, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			};
	
			// The timeout is 10000 ms, that is 10 seconds; a timed-out request goes to onFailure.
			client.setTimeout(10000);
			client.get(url, _responseHandler);
	}
}
