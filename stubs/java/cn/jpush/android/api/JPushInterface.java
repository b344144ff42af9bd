// Stand-in for the JPush SDK (not served): setting an alias is answered with success; from then on, every 2 s, it
// fetches that alias's pushes from stubs/server ({casting.host}:{casting.port}/push?alias=) and hands each to the app
// as JPush does, a broadcast of the custom-message action to the app's package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static Context app; // the application the pushes go to
	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The callback hears code 0 with the same alias and tags, on the main thread; then the alias's pushes arrive. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
		JPushInterface.alias = alias;
		if (app != context.getApplicationContext()) {
			app = context.getApplicationContext();
			poll(app);
		}
	}

	private static void poll(final Context to) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (to != app) {
					return;
				}
				final String name = alias;
				new Thread() {
					@Override
					public void run() {
						final JSONArray messages = fetch(name);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; to == app && i < messages.length(); i++) {
									Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
									intent.addCategory(to.getPackageName());
									intent.setPackage(to.getPackageName());
									intent.putExtra(EXTRA_MESSAGE, messages.optString(i));
									to.sendBroadcast(intent);
								}
								poll(to);
							}
						});
					}
				}.start();
			}
		}, 2000);
	}

	private static JSONArray fetch(String alias) {
		try {
			URL url = new URL(System.getProperty("casting.host", "http://127.0.0.1") + ":"
					+ Integer.getInteger("casting.port", 18088) + "/push?alias=" + URLEncoder.encode(alias, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			try (InputStream in = c.getInputStream()) {
				return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			Log.w("JPush", "no pushes fetched: " + e);
			return new JSONArray();
		}
	}
}
