/*
 * Keeps one account number in a static field that any code can read or overwrite.
 */
package com.yq.dstzb;

public class BusinessOperation {
	// 当前登录账号
	public static String m_num = "";

	// 登录成功后把账号交给业务这边
	public static void SendNum(String num) {
		m_num = num;
	}
}
