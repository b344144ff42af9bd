// Replacement of the app's server (stubs/server): its store. Every table of seed.json is kept in memory as a
// list of records (JsonObject, string values); sessions, SMS codes and upload signatures are tables too.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

	final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	final Random random = new SecureRandom();
	/** host:port of the server, put in front of server paths (QqVideoUrl, Url, UpdateUrl starting with "/") */
	final String base;
	/** order of creation of every record; "newest first" and "unread" are told by it */
	long seq;

	final File seedJson;

	Store(File seedJson, String base) throws IOException {
		this.base = base;
		this.seedJson = seedJson;
		reset();
	}

	/** back to the seed: each test starts from it */
	public synchronized void reset() throws IOException {
		tables.clear();
		seq = 0;
		JsonObject seed = JsonParser.parseString(Files.readString(seedJson.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray())
				continue;
			for (JsonElement r : e.getValue().getAsJsonArray()) {
				JsonObject o = r.getAsJsonObject();
				for (String k : new String[] { "QqVideoUrl", "Url", "UpdateUrl" })
					if (s(o, k).startsWith("/"))
						o.addProperty(k, base + s(o, k));
				add(e.getKey(), o);
			}
		}
	}

	// ---- for tests (and the README start): read the store ----

	/** the last SMS code issued for this phone (any ActionType), or null */
	public synchronized String lastCode(String phone) {
		JsonObject c = null;
		for (JsonObject o : t("Codes"))
			if (s(o, "Phone").equals(phone))
				c = o;
		return c == null ? null : s(c, "Code");
	}

	/** a copy of the user record, or null */
	public synchronized JsonObject user(String userId) {
		JsonObject u = find("Users", "UserID", userId);
		return u == null ? null : u.deepCopy();
	}

	/** the UserID that logs in with (LoginType, LoginName), or null */
	public synchronized String userIdOf(String loginType, String loginName) {
		for (JsonObject c : t("Credentials"))
			if (s(c, "LoginType").equals(loginType) && s(c, "LoginName").equals(loginName))
				return s(c, "UserID");
		return null;
	}

	/** copies of the records of a table: Users, Credentials, Sessions, Codes, PlotGroups, Plots, Activities, Videos,
	 *  Comments, Praises, Follows, Favourites, Scores, Notices, Delivered, Pushed, Feedback, Reports, PlotErrors, Signatures, AppVersion */
	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : t(name))
			l.add(o.deepCopy());
		return l;
	}

	/** for tests of the update check: the latest app version RemoteUpdate offers */
	public synchronized void setAppVersion(String version, boolean forced) {
		JsonObject v = t("AppVersion").get(0);
		v.addProperty("Version", version);
		v.addProperty("Forced", forced ? "1" : "0");
	}

	/** for tests of paging: a record added to a table as the server adds its own */
	public synchronized void insert(String table, JsonObject o) {
		add(table, o);
	}

	// ---- used by Api ----

	List<JsonObject> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	JsonObject add(String table, JsonObject o) {
		o.addProperty("Seq", String.valueOf(++seq));
		t(table).add(o);
		return o;
	}

	JsonObject find(String table, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (JsonObject o : t(table))
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	/** next numeric id of a table: the largest one + 1 */
	String newId(String table, String key) {
		long max = 0;
		for (JsonObject o : t(table))
			max = Math.max(max, num(s(o, key)));
		return String.valueOf(max + 1);
	}

	String token() {
		return new BigInteger(128, random).toString(36);
	}

	String issueCode(String phone, String actionType) {
		t("Codes").removeIf(o -> s(o, "Phone").equals(phone) && s(o, "ActionType").equals(actionType));
		String code = String.format("%06d", random.nextInt(1000000));
		add("Codes", Api.obj("Phone", phone, "ActionType", actionType, "Code", code));
		return code;
	}

	boolean codeOk(String phone, String actionType, String code) {
		for (JsonObject o : t("Codes"))
			if (s(o, "Phone").equals(phone) && s(o, "ActionType").equals(actionType) && s(o, "Code").equals(code))
				return true;
		return false;
	}

	/** a signature issued by CalSignature that has not expired */
	synchronized boolean signatureValid(String sig) {
		JsonObject o = find("Signatures", "Signature", sig);
		return o != null && num(s(o, "Expires")) > System.currentTimeMillis();
	}

	static String s(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull())
			return "";
		return o.get(k).getAsString();
	}

	static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
