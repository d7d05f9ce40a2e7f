/*
 * Runs the login and register screens under Robolectric against a local account server that is
 * started once for the whole class. Tests fill fields, click buttons, then check the toast text,
 * the next started activity and whether the screen finishes. The server keeps its accounts across
 * tests, so each test uses its own account number.
 */
package com.yq.dstzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import java.net.Socket;
import java.net.URI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port = URI.create(System.getProperty("dstzb.server")).getPort();
		// Runs the server source file directly with the same Java installation that runs the
		// tests, and sends its output to this console.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "" + port)
				.inheritIO().start();
		// Tries up to 100 times, 100 ms apart (about 10 seconds), and returns once a connection
		// shows the server is listening.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static LoginActivity openApp() {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yq.dstzb");
		// Confirms that the package's launcher entry is the login screen before building it.
		assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, start).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	// 点按钮，等到出现新的 toast（服务器回复最多等 10 秒），返回它的文字
	private static String tap(Activity activity, int id) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		// Waits up to 200 rounds of 50 ms, about 10 seconds; idling the main looper runs the
		// callbacks posted there, so a toast from a server reply can appear.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no new toast appeared in time, this is the previous latest toast, not one from this
		// click.
		return ShadowToast.getTextOfLatestToast();
	}

	private static RegActivity register(String number, String pass, String again) {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.rname, number);
		type(reg, R.id.rpass, pass);
		type(reg, R.id.rtpass, again);
		return reg;
	}

	@Test
	public void opensWithLastSavedAccount() {
		LoginActivity login = openApp();
		// With fresh preferences the account field is empty; after saveToPre, a newly opened login
		// screen shows both saved values.
		assertEquals("", text(login, R.id.tname));
		FileUtil.saveToPre(login, "13800000001", "secret");
		login = openApp();
		assertEquals("13800000001", text(login, R.id.tname));
		assertEquals("secret", text(login, R.id.tpass));
	}

	@Test
	public void registerButtonOpensRegisterScreen() {
		LoginActivity login = openApp();
		login.findViewById(R.id.reg).performClick();
		assertEquals(RegActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginNeedsAccountAndPassword() throws Exception {
		LoginActivity login = openApp();
		type(login, R.id.tname, "13800000002");
		assertEquals("请填写好账号密码！", tap(login, R.id.btn));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerChecksNumberThenPasswords() throws Exception {
		// Ten digits fail the length check; eleven digits pass it and reach the password mismatch
		// check.
		assertEquals("账号长度不够", tap(register("1380000000", "a", "a"), R.id.reg1));
		assertEquals("两次输入密码不一致", tap(register("13800000003", "a", "b"), R.id.reg1));
	}

	@Test
	public void registerSavesNumberAndOpensLogin() throws Exception {
		RegActivity reg = register("13800000004", "pw", "pw");
		assertEquals("注册成功", tap(reg, R.id.reg1));
		assertTrue(reg.isFinishing());
		// Opening login from the started intent shows the registered number in the account field.
		Intent next = shadowOf(reg).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("13800000004", text(login, R.id.tname));

		RegActivity again = register("13800000004", "pw", "pw");
		assertEquals("该账号已注册", tap(again, R.id.reg1));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginHandsNumberToBusiness() throws Exception {
		// The registration toast is not checked here; this step only creates the account that this
		// test logs in with.
		tap(register("13800000005", "pw", "pw"), R.id.reg1);
		LoginActivity login = openApp();
		type(login, R.id.tname, "13800000005");
		type(login, R.id.tpass, "wrong");
		assertEquals("账号或密码错误", tap(login, R.id.btn));
		assertFalse(login.isFinishing());

		type(login, R.id.tpass, "pw");
		assertEquals("登录成功", tap(login, R.id.btn));
		// A successful login stores the account number in BusinessOperation.m_num.
		assertEquals("13800000005", BusinessOperation.m_num);
		assertTrue(login.isFinishing());
	}
}
