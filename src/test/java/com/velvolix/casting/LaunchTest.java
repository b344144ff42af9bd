package com.velvolix.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.loopj.android.http.AsyncHttpClient;

import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.GuideActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.util.Md5Cipher;

/** J1: the launcher start. */
public class LaunchTest extends JobTest {

	@Test
	public void firstInstallShowsTheGuideWhichRecordsItAndGoesHome() throws Exception {
		AppDriver.launch();
		GuideActivity guide = AppDriver.next(GuideActivity.class);
		AppDriver.click(guide, R.id.btn_start);
		assertEquals("1", KBConfig.getFirstInstall());
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void savedAccountLogsInSilentlyThenOpensHome() throws Exception {
		savedAccount("123456");
		AppDriver.launch();
		AppDriver.next(MainActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertEquals(store().userIdOf("0", "13800000001"), app.getUserID());
		assertFalse(app.getMyToken().isEmpty());
	}

	@Test
	public void wrongSavedPasswordStillOpensHomeLoggedOut() throws Exception {
		savedAccount("wrong");
		AppDriver.launch();
		AppDriver.next(MainActivity.class);
		assertEquals("", ((BaseApplication) RuntimeEnvironment.getApplication()).getUserID());
	}

	/** The server, failing: a reply that is no JSON leaves the start screen for home all the same. */
	@Test
	public void aLoginReplyThatIsNoJsonStillOpensHome() throws Exception {
		serverAnswers("Method=Login&", 200, "<html>busy</html>");
		savedAccount("123456");
		AppDriver.launch();
		AppDriver.next(MainActivity.class);
	}

	/**
	 * From now on (this test's HTTP client) the server answers the requests whose address holds
	 * `part` with this status and body, as a failing server does; running the result ends that.
	 */
	public static Runnable serverAnswers(String part, int status, String body) throws Exception {
		Field http = HttpUtil.class.getDeclaredField("client");
		http.setAccessible(true);
		DefaultHttpClient client = (DefaultHttpClient) ((AsyncHttpClient) http.get(null)).getHttpClient();
		HttpResponseInterceptor failing = (response, context) -> {
			if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().contains(part)) {
				EntityUtils.consume(response.getEntity()); // the server's own answer is read off the connection
				response.setStatusCode(status);
				response.setEntity(new StringEntity(body, "UTF-8"));
			}
		};
		client.addResponseInterceptor(failing);
		return () -> client.removeResponseInterceptorByClass(failing.getClass());
	}

	/** A later start, with the phone account 13800000001 and this password saved. */
	private static void savedAccount(String password) {
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("13800000001");
		KBConfig.setUserPsw(Md5Cipher.encrypt(password));
		KBConfig.setUserType("0");
	}
}
