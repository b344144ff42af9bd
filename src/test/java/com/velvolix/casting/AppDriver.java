package com.velvolix.casting;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.util.Md5Cipher;

/** Drives the app as a user does: launcher start, waiting for replies, following started screens. */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Runs the main looper until the condition holds (server replies arrive on other threads); the
	 * device clock moves on 50 ms a round, so the app's delayed messages come due.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app's HTTP requests under way or waiting (the pool of HttpUtil's client). */
	public static ThreadPoolExecutor requests() {
		try {
			Field client = HttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			return (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the app until no request of it is under way and every reply has been handled. */
	public static void settled() {
		waitUntil("the replies", () -> requests().getActiveCount() == 0 && requests().getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Android ends a screen that finished: it is paused, stopped and destroyed. */
	public static void ended(Activity a) {
		if (!a.isFinishing()) {
			throw new AssertionError(a.getClass().getSimpleName() + " did not finish");
		}
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		android.callActivityOnPause(a);
		android.callActivityOnStop(a);
		android.callActivityOnDestroy(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app goes to the background and the user comes back to this screen: it is paused and stopped, then restarted and resumed. */
	public static void backgroundAndBack(Activity a) {
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		android.callActivityOnPause(a);
		android.callActivityOnStop(a);
		android.callActivityOnRestart(a);
		android.callActivityOnStart(a);
		android.callActivityOnResume(a);
	}

	/** The launcher intent of the manifest (MAIN/LAUNCHER), started as Android starts it. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next screen that the app starts and brings it up. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		waitUntil(cls.getSimpleName() + " to be started", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		return start(cls, started[0]);
	}

	/**
	 * The app as a returning user starts it: past the guide and, when logged in, with the saved
	 * account of seed user 1001 (phone 13800000001, password 123456), which LoadActivity logs in.
	 */
	public static MainActivity home(boolean loggedIn) throws ClassNotFoundException {
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		KBConfig.setFirstInstall("1");
		if (loggedIn) {
			KBConfig.setUserId("13800000001");
			KBConfig.setUserPsw(Md5Cipher.encrypt("123456"));
			KBConfig.setUserType("0");
		}
		launch();
		return next(MainActivity.class);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		}
		click(v);
	}

	/** A tap: the clock first moves past the app's double-tap guard (CommonUtils.isFastClick). */
	public static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a tap on " + v);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on row `position` of a list or grid (header rows count, as in the app's listeners). */
	public static void clickRow(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger pull on a pull-to-refresh view: down from the top (refresh) when `down`, else up from
	 * the bottom (next page); the library calls its listener only for such a gesture.
	 */
	public static void pull(View ptr, boolean down) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = (down ? 1 : -1) * ptr.getHeight();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
