package com.velvolix.casting.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.BaseInfo;
import com.velvolix.casting.data.VideoCommentData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.Md5Cipher;

/**
 * The server's own rules that the jobs rest on, driven as the app drives it: HttpUtil.post_http
 * builds the URL, Sign and Tick; every call also checks that the server found the app's Sign right.
 */
public class ServerRulesTest extends JobTest {

	private final List<String> serverLog = new CopyOnWriteArrayList<String>();
	private PrintStream out;
	private String raw;

	@Before
	public void listenToTheServer() {
		out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				serverLog.add(line);
				super.println(line);
			}
		});
	}

	@After
	public void stopListening() {
		System.setOut(out);
	}

	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** One request as the app sends it (form A; form B, Login only, when tick is given). */
	private JSONObject post(String method, String tick, String... kv) throws Exception {
		RequestParams params = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		String[] reply = new String[1];
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				reply[0] = new String(body, StandardCharsets.UTF_8);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				reply[0] = "{\"Result\":\"HTTP " + status + "\"}";
			}
		};
		serverLog.clear();
		if (tick == null) {
			HttpUtil.post_http(app(), method, params, handler);
		} else {
			HttpUtil.post_http(app(), tick, method, params, handler);
		}
		AppDriver.waitUntil(method, () -> reply[0] != null);
		assertTrue(method + ": " + serverLog, serverLog.stream().anyMatch(l -> l.matches("\\[stubserver\\] " + method + " user=\\S+ sign ok")));
		raw = reply[0];
		return new JSONObject(raw);
	}

	private JSONObject call(String method, String... kv) throws Exception {
		return post(method, null, kv);
	}

	private static JSONObject info(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "0", reply.getString("Result"));
		return new JSONObject(reply.getString("Info"));
	}

	/** Phone login as LoginActivity does it; the session is kept in the application as it keeps it. */
	private void login(String phone) throws Exception {
		String tick = "1420000000000";
		JSONObject i = info(post("Login", tick, "UserName", phone, "Password", Md5Cipher.encrypt(Md5Cipher.encrypt("123456") + tick),
				"Tick", tick, "LoginType", "0"));
		app().setUserID(i.getString("UserID"));
		app().setApiKey(i.getString("ApiKey"));
		app().setMyToken(i.getString("Secretkey"));
	}

	private long rows(String table, String k1, String v1, String k2, String v2) {
		return store().table(table).stream().filter(o -> o.get(k1).getAsString().equals(v1) && o.get(k2).getAsString().equals(v2)).count();
	}

	/** S1: the hashed form with a body Tick, the plain stored value without one, and their answers. */
	@Test
	public void loginTakesTheTickedHashOrThePlainStoredValue() throws Exception {
		String tick = "1420000000000", stored = Md5Cipher.encrypt("123456");
		// LoginActivity (form B): md5(md5(plain) + Tick); a wrong password is "1", which it reports
		assertEquals("0", post("Login", tick, "UserName", "13800000001", "Password", Md5Cipher.encrypt(stored + tick), "Tick", tick,
				"LoginType", "0").getString("Result"));
		assertEquals("1", post("Login", tick, "UserName", "13800000001", "Password", Md5Cipher.encrypt(stored + "1" + tick), "Tick", tick,
				"LoginType", "0").getString("Result"));
		// Login_Dialog: the plain stored "123456", no Tick; a refusal must not be "1" (its reply handler would log in again)
		assertEquals("0", call("Login", "UserName", "2719384756", "Password", "123456", "LoginType", "1").getString("Result"));
		assertEquals("-1", call("Login", "UserName", "2719384756", "Password", "654321", "LoginType", "1").getString("Result"));
		// MainActivity's silent login may send LoginType 0 for the Weibo account (form A with a body Tick)
		assertEquals("0", call("Login", "UserName", "2719384756", "Tick", tick, "Password", Md5Cipher.encrypt("123456" + tick),
				"LoginType", "0").getString("Result"));
	}

	@Test
	public void anSmsCodeOnlyWorksForThePhoneAndPurposeItWasSentFor() throws Exception {
		login("13800000001");
		String pwd = Md5Cipher.encrypt("abc12345");
		assertEquals("0", call("GetValidateCode", "UserName", "13800000001", "ActionType", "2").getString("Result"));
		String bindCode = store().lastCode("13800000001");
		assertEquals("1", call("FindPwd", "UserName", "13800000001", "Code", bindCode, "Password", pwd).getString("Result"));
		assertEquals("0", call("GetValidateCode", "UserName", "13800000001", "ActionType", "1").getString("Result"));
		String resetCode = store().lastCode("13800000001");
		assertEquals("1", call("FindPwd", "UserName", "13800000002", "Code", resetCode, "Password", pwd).getString("Result"));
		assertEquals(0, rows("Credentials", "LoginName", "13800000002", "Pwd", pwd));
		assertEquals("0", call("FindPwd", "UserName", "13800000001", "Code", resetCode, "Password", pwd).getString("Result"));
		assertEquals(1, rows("Credentials", "LoginName", "13800000001", "Pwd", pwd));
	}

	@Test
	public void pagesCountFromOneInPagesOfPageSize() throws Exception {
		List<String> seen = new ArrayList<String>();
		for (int page = 1; page <= 3; page++) {
			JSONArray users = new JSONArray(call("SearchUser", "UserName", "小", "PageIndex", "" + page, "PageSize", "1").getString("Info"));
			assertEquals("page " + page, page < 3 ? 1 : 0, users.length());
			for (int i = 0; i < users.length(); i++) {
				seen.add(users.getJSONObject(i).getString("UserID"));
			}
		}
		seen.sort(null);
		assertEquals(List.of("1001", "1002"), seen);
	}

	/** SetUserFocus, SetPraise and SetPlotFavorite set or unset what they are told: asking twice changes nothing. */
	@Test
	public void followPraiseAndFavouriteAreSetOrUnsetAsAskedNotFlipped() throws Exception {
		assertEquals("-1", call("SetPlotFavorite", "ID", "22", "DataType", "1").getString("Result"));
		login("13800000001");
		// 1003 follows 1001 already: following back is mutual
		for (int i = 0; i < 2; i++) {
			assertEquals("2", info(call("SetUserFocus", "ID", "1003", "DataType", "0")).getString("FocusStatu"));
		}
		assertEquals(1, rows("Follows", "FromID", "1001", "ToID", "1003"));
		assertEquals("0", info(call("SetUserFocus", "ID", "1003", "DataType", "1")).getString("FocusStatu"));
		assertEquals("-1", call("SetUserFocus", "ID", "1001", "DataType", "0").getString("Result"));

		for (int i = 0; i < 2; i++) {
			assertEquals("1", info(call("SetPraise", "ID", "502", "Flag", "1", "DataType", "1")).getString("PraiseCount"));
		}
		assertEquals("0", info(call("SetPraise", "ID", "502", "Flag", "2", "DataType", "1")).getString("PraiseCount"));
		assertEquals("2", info(call("SetPraise", "ID", "9001", "Flag", "1", "DataType", "2")).getString("PraiseCount"));

		for (int i = 0; i < 2; i++) {
			assertEquals("0", call("SetPlotFavorite", "ID", "22", "DataType", "1").getString("Result"));
		}
		assertEquals(1, rows("Favourites", "UserID", "1001", "PlotID", "22"));
		call("SetPlotFavorite", "ID", "22", "DataType", "2");
		assertEquals(0, rows("Favourites", "UserID", "1001", "PlotID", "22"));
	}

	/** S6: Info and Info.Info are JSON text (read as PlotActivity reads them); the next page starts after the last ID. */
	@Test
	public void videoCommentsComeAsJsonTextAndPageOnFromTheLastId() throws Exception {
		String cursor = "-1";
		List<String> got = new ArrayList<String>();
		for (int page = 0; page < 3; page++) {
			JSONObject reply = call("GetVideoComment", "Type", "1", "VideoID", "501", "DataType", page == 0 ? "0" : "2", "ID", cursor,
					"PageSize", "2", "RefleshType", page == 0 ? "1" : "2");
			Gson gson = new Gson();
			assertEquals(reply.getString("Info"), gson.fromJson(raw, BaseInfo.class).getInfo());
			VideoCommentData video = gson.fromJson(reply.getString("Info"), VideoCommentData.class);
			assertEquals("3", video.getCommentCount());
			JSONArray comments = new JSONArray(video.getInfo());
			for (int i = 0; i < comments.length(); i++) {
				cursor = comments.getJSONObject(i).getString("ID");
				got.add(comments.getJSONObject(i).getString("CommentType") + ":" + cursor);
			}
		}
		// the praised comment heads the first page as a hot one, then the newest two, then the older one once
		assertEquals(List.of("1:9001", "2:9003", "2:9002", "2:9001"), got);
		assertEquals("1", call("GetVideoComment", "VideoID", "999", "DataType", "0", "ID", "-1").getString("Result"));
	}

	/** S7: a new score replaces the caller's own; the average starts with the digit MarkPointActivity shows. */
	@Test
	public void aScoreReplacesTheCallersOwnInTheAverage() throws Exception {
		login("13800000001"); // scored 501 with 4; 1003 gave it 5
		JSONObject score = info(call("SetActivityVideoScore", "Type", "1", "VideoID", "501", "Score", "2"));
		assertEquals("3.5", score.getString("Score"));
		assertEquals("2", score.getString("TotalPeople"));
		score = info(call("SetActivityVideoScore", "Type", "1", "VideoID", "503", "Score", "0"));
		assertEquals("0.0", score.getString("Score"));
		assertEquals("1", score.getString("TotalPeople"));
	}
}
