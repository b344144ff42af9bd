package com.velvolix.casting;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the job tests: the server's store is back at its seed, and the app's process-wide state
 * (preferences handle, storage folders) belongs to this test's fresh application.
 */
@RunWith(CastingTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class JobTest {

	@Before
	public void freshState() throws Exception {
		store().reset();
		KBSpreferences.destory();
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		for (String dir : new String[] { BaseApplication.IMAG_PATH, BaseApplication.VOICE_PATH, BaseApplication.FILE_PATH }) {
			new File(dir).mkdirs();
		}
		// a new process: the double-tap guard has seen no tap (the clock starts again each test)
		Field lastTap = CommonUtils.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, Long.MIN_VALUE / 2);
		// a new process: a new HTTP client, timeouts as HttpUtil sets them. loopj hands every request
		// the client's one HttpContext, and httpclient 4.5 (here in place of Android's own) keeps the
		// request's connection there, so concurrent requests now and then read another request's
		// released one and fail ("Connection has been shut down"): each request gets a context of
		// its own over the shared one.
		Field http = HttpUtil.class.getDeclaredField("client");
		http.setAccessible(true);
		AsyncHttpClient old = (AsyncHttpClient) http.get(null), client = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext shared, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler, Context context) {
				return super.newAsyncHttpRequest(c, new BasicHttpContext(shared), request, contentType, handler, context);
			}
		};
		client.setConnectTimeout(old.getConnectTimeout());
		client.setResponseTimeout(old.getResponseTimeout());
		http.set(null, client);
	}

	/**
	 * The app's process ends with the test: JPush stops fetching, and what is still under way on other
	 * threads (HTTP requests, the stand-in SDKs' threads) finishes now. Otherwise its answer could reach
	 * the main looper while Robolectric sets up the next test, before that test has an application.
	 */
	@After
	public void processEnds() throws Exception {
		Field pushedTo = JPushInterface.class.getDeclaredField("app");
		pushedTo.setAccessible(true);
		pushedTo.set(null, null);
		for (long end = System.currentTimeMillis() + 10_000; busy() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("com.loopj.android.http.AsyncHttpRequest") || c.startsWith("cn.jpush.")
						|| c.startsWith("com.baidu.") || c.startsWith("com.tencent.upload.")) {
					return true;
				}
			}
		}
		return false;
	}

	protected static Store store() {
		return StubServer.current().store();
	}
}
