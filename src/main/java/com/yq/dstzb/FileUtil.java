/*
 * Saves one account name and password in the private preferences file "Pre" and copies them back
 * into two input fields; each save replaces the previous pair.
 */
package com.yq.dstzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

public class FileUtil {
	// 把账号密码存进 Pre
	public static void saveToPre(Context context, String name, String pass) {
		context.getSharedPreferences("Pre", Context.MODE_PRIVATE).edit()
				.putString("name", name).putString("pass", pass).commit();
	}

	// 从 Pre 读出账号密码填进输入框，没有存过就是空
	public static void readFromPre(Context context, EditText name, EditText pass) {
		SharedPreferences pre = context.getSharedPreferences("Pre", Context.MODE_PRIVATE);
		name.setText(pre.getString("name", ""));
		pass.setText(pre.getString("pass", ""));
	}
}
