// Replacement of the app's server (stubs/server): HTTP on 127.0.0.1 (/App?Method=..., the file host /files/<image|public|voice|video>/,
// the cloud-upload endpoint /upload, the pushes for the JPush stand-in /push?alias=, a stand-in of Weibo's and WeChat's web APIs) and FTP for the image and audio users, over one data folder; seed from stubs/server/data.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	static final List<String> DIRS = List.of("image", "public", "voice", "video");

	private final File dataDir;
	private final Store store;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private FtpServer ftp;
	private static StubServer current;

	/**
	 * Starts HTTP (casting.port, default 18088) and FTP (casting.ftp.port, default 18021) on 127.0.0.1, copies the seed
	 * media into dataDir and loads the seed. The seed folder is casting.seed (default stubs/server/data, from the working dir).
	 */
	public static StubServer start(File dataDir) {
		try {
			return current = new StubServer(dataDir);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private StubServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		File seed = new File(System.getProperty("casting.seed", "stubs/server/data"));
		for (String d : DIRS) {
			File to = new File(dataDir, d), from = new File(seed, "media/" + d);
			to.mkdirs();
			File[] files = from.listFiles();
			if (files != null)
				for (File f : files)
					Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("casting.port", 18088)), 0);
		String base = System.getProperty("casting.host", "http://127.0.0.1") + ":" + http.getAddress().getPort();
		store = new Store(new File(seed, "seed.json"), base);
		Api api = new Api(store);
		http.createContext("/App", ex -> {
			String out;
			try {
				out = api.handle(ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = Api.reply("-1", "服务器错误: " + e, "").toString();
			}
			sendJson(ex, out);
		});
		http.createContext("/files/", ex -> {
			String[] parts = ex.getRequestURI().getPath().split("/"); // "", "files", folder, name
			File f = parts.length == 4 && DIRS.contains(parts[2]) && !parts[3].startsWith(".") ? new File(new File(dataDir, parts[2]), parts[3]) : null;
			if (f == null || !f.isFile())
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, contentType(parts[3]), Files.readAllBytes(f.toPath()));
		});
		http.createContext("/upload", ex -> {
			Map<String, String> q = query(ex);
			byte[] body = ex.getRequestBody().readAllBytes();
			String name = q.getOrDefault("dest", "").replaceFirst("^/", "");
			JsonObject r = new JsonObject();
			if (!store.signatureValid(q.get("sign"))) {
				r.addProperty("code", -1);
				r.addProperty("message", "签名无效或已过期");
			} else if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
				r.addProperty("code", -1);
				r.addProperty("message", "目标路径无效");
			} else {
				Files.write(new File(new File(dataDir, "video"), name).toPath(), body);
				r.addProperty("code", 0);
				r.addProperty("url", base + "/files/video/" + name);
			}
			sendJson(ex, r.toString());
		});
		http.createContext("/push", ex -> sendJson(ex, api.pushes(query(ex).getOrDefault("alias", ""))));
		// Weibo's and WeChat's web APIs (the app's casting.weibo.api, casting.weixin.api) for the sign-in stand-ins' account
		String photo = base + "/files/image/signin_avatar.jpg";
		// Answers any uid, even an empty one, with a made-up profile built from that uid and never
		// checks access_token, unlike Weibo's users/show, which refuses a request that lacks a
		// valid token.
		http.createContext("/2/users/show.json", ex -> {
			String uid = query(ex).getOrDefault("uid", "");
			sendJson(ex, Api.obj("screen_name", "微博用户" + uid, "gender", "m", "location", "广东 深圳", "profile_image_url", photo).toString());
		});
		// Ignores appid, secret and code and always returns a new random token with one fixed
		// openid (casting.signin.id), unlike WeChat, which checks them and answers an errcode for
		// a bad or reused code; WeChat's refresh_token and scope are also left out of this reply.
		http.createContext("/sns/oauth2/access_token", ex -> sendJson(ex, Api.obj("access_token", UUID.randomUUID().toString(),
				"openid", System.getProperty("casting.signin.id", "5012345678"), "expires_in", new JsonPrimitive(7200)).toString()));
		// Builds the profile from the openid alone and ignores access_token, unlike WeChat, which
		// rejects a missing or expired token with an errcode.
		http.createContext("/sns/userinfo", ex -> {
			String openid = query(ex).getOrDefault("openid", "");
			sendJson(ex, Api.obj("nickname", "微信用户" + openid, "sex", new JsonPrimitive(1), "headimgurl", photo, "city", "深圳", "province", "广东").toString());
		});
		http.setExecutor(pool);
		http.start();
		startFtp();
		System.out.println("[stubserver] HTTP " + base + ", FTP " + System.getProperty("casting.ftp.host", "127.0.0.1") + ":"
				+ Integer.getInteger("casting.ftp.port", 18021) + ", data " + dataDir.getAbsolutePath());
	}

	private void startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(System.getProperty("casting.ftp.host", "127.0.0.1"));
		listener.setPort(Integer.getInteger("casting.ftp.port", 18021));
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setMaxLogins(1000); // the app leaves most uploads' sessions open (FtpServer's default allows 10)
		factory.setConnectionConfig(connections.createConnectionConfig());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(ftpUser(System.getProperty("casting.ftp.image.user", "castimage"), System.getProperty("casting.ftp.image.pwd", "castimage1"), "image"));
		users.save(ftpUser(System.getProperty("casting.ftp.audio.user", "castaudio"), System.getProperty("casting.ftp.audio.pwd", "castaudio1"), "voice"));
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
	}

	private BaseUser ftpUser(String name, String pwd, String folder) {
		BaseUser u = new BaseUser();
		u.setName(name);
		u.setPassword(pwd);
		u.setHomeDirectory(new File(dataDir, folder).getAbsolutePath());
		u.setAuthorities(List.<Authority>of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		return u;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "jpg":
		case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "mp4": return "video/mp4";
		case "mp3": return "audio/mpeg";
		case "html": return "text/html; charset=utf-8";
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void sendJson(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		return Api.form(ex.getRequestURI().getRawQuery());
	}

	/** the server started last, for tests */
	public static StubServer current() {
		return current;
	}

	/** the store, for tests: SMS codes (lastCode), users and every table */
	public Store store() {
		return store;
	}

	/** host:port the app must use, e.g. http://127.0.0.1:18088 */
	public String baseUrl() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (ftp != null)
			ftp.stop();
	}

	/** README start: java stubserver.StubServer [dataDir, default target/server-data] */
	public static void main(String[] args) throws InterruptedException {
		start(new File(args.length > 0 ? args[0] : "target/server-data"));
		Thread.currentThread().join();
	}
}
