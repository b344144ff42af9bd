// Replacement of the app's server (stubs/server): the /App?Method=... handler for every Method the app calls,
// each reply computed from the Store and the request.
package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Answers each request while holding the Store's lock. handle splits the URL query and the form
 * body into separate maps, finds the caller through the session whose ApiKey and UserName both
 * match, and logs whether the Sign matches. It then dispatches on Method and builds a
 * Result/Message/Info reply from Store tables of string-valued JsonObjects. Those tables hold the
 * state shared across requests. The per-request fields q, p and me must be set by handle before
 * call reads them. Lists come out newest first by Seq and are paged by PageIndex and PageSize.
 * pushes hands each notice to an alias once and marks it in Pushed.
 */
class Api {

	private final Store st;
	private Map<String, String> q, p; // URL query and form body: kept apart, they share names
	private String me;                 // the caller's UserID, null when anonymous

	Api(Store st) {
		this.st = st;
	}

	/** one request: raw URL query and raw form body in, reply JSON text out */
	String handle(String rawQuery, String rawBody) {
		synchronized (st) {
			q = form(rawQuery);
			p = form(rawBody);
			String m = q.getOrDefault("Method", "");
			JsonObject ses = st.find("Sessions", "ApiKey", q.get("ApiKey"));
			me = ses != null && s(ses, "UserID").equals(q.get("UserName")) ? s(ses, "UserID") : null;
			// Sign = md5(Method + P + secret + Tick), P = the decoded body pairs; form B (Login): md5("Login" + P + body Tick)
			String pairs = decodedPairs(rawBody), sign = q.getOrDefault("Sign", "");
			boolean ok = q.containsKey("Tick")
					? sign.equalsIgnoreCase(Store.md5(m + pairs + s(ses, "Secretkey") + q.get("Tick")))
							|| sign.equalsIgnoreCase(Store.md5(m + pairs + q.get("Tick")))
					: sign.equalsIgnoreCase(Store.md5(m + pairs + p("Tick")));
			System.out.println("[stubserver] " + m + " user=" + me + " sign " + (ok ? "ok" : "MISMATCH"));
			return call(m).toString();
		}
	}

	/** JPush's side: the custom messages not yet pushed to an alias (the user id), each system notice once, as setCostomMsg reads them */
	String pushes(String alias) {
		synchronized (st) {
			JsonArray arr = new JsonArray();
			for (JsonObject n : firstTime("Pushed", alias)) {
				JsonArray info = new JsonArray();
				info.add(pick(n, "ActionType", "ID", "Title"));
				arr.add(obj("MsgType", "1", "Info", info).toString());
			}
			return arr.toString();
		}
	}

	private JsonObject call(String m) {
		switch (m) {
		// ---- account ----
		case "Login": {
			boolean tick = p.containsKey("Tick");
			String bad = tick ? "1" : "-1"; // a third-party Login (no Tick) must never get "1"
			JsonObject c = cred(p("LoginType"), p("UserName"));
			if (c == null)
				c = cred(null, p("UserName"));
			if (c == null || !pwdOk(s(c, "Pwd"), p("Password"), tick ? p("Tick") : null))
				return reply(bad, "用户名或密码错误", "");
			JsonObject u = user(s(c, "UserID"));
			JsonObject ses = st.add("Sessions", obj("ApiKey", st.token(), "Secretkey", st.token(), "UserID", s(u, "UserID")));
			JsonObject info = obj("ApiKey", s(ses, "ApiKey"), "Secretkey", s(ses, "Secretkey"), "isCertification", s(u, "IsCertification"),
					"BaseUrl", st.base, "RedirectServerUrl", "", "HeartInterval", "60");
			put(info, u, "UserID", "UserName", "Sex", "Birthday", "Address", "Photo", "Telephone", "SinaID", "SinaName", "WeixinID",
					"WeixinName", "QqID", "QQName", "IsCertification");
			return reply("0", "登录成功", info);
		}
		case "Register": {
			String name = p("UserName"), type = p("RegisterType"), field = idField(type);
			if (name.isEmpty() || field == null)
				return reply("-1", "注册失败", "");
			if (cred(type, name) != null)
				return reply("1", type.equals("0") ? "该手机号已注册" : "该账号已注册", "");
			if (type.equals("0") && !st.codeOk(name, "0", p("Code")))
				return reply("1", "验证码错误", "");
			// Sex "0" (男) until the profile says otherwise, as RegistActivity pre-fills it
			JsonObject u = st.add("Users", obj("UserID", st.newId("Users", "UserID"), "Sex", "0", "IsCertification", "0", "Remind", "7",
					"Visibility", "21", "CreateTime", Store.now(), field, name));
			st.add("Credentials", obj("LoginType", type, "LoginName", name, "UserID", s(u, "UserID"), "Pwd", p("Password")));
			return reply("0", "注册成功", "");
		}
		case "GetValidateCode": {
			String phone = p("UserName"), at = p("ActionType");
			JsonObject c = cred("0", phone);
			if (at.equals("0") && c != null)
				return reply("1", "该手机号已注册", "");
			if (at.equals("1") && c == null)
				return reply("1", "该手机号未注册", "");
			if (at.equals("2") && c != null && !s(c, "UserID").equals(me))
				return reply("1", "该手机号已被其他账号绑定", "");
			String code = st.issueCode(phone, at);
			System.out.println("[stubserver] SMS to " + phone + ": 您的验证码是" + code);
			return reply("0", "验证码已发送", "");
		}
		case "FindPwd": {
			JsonObject c = cred("0", p("UserName"));
			if (c == null)
				return reply("1", "该手机号未注册", "");
			if (!st.codeOk(p("UserName"), "1", p("Code")))
				return reply("1", "验证码错误", "");
			c.addProperty("Pwd", p("Password"));
			return reply("0", "密码已重置", "");
		}
		case "UnLogin": {
			String key = p("ApiKey").isEmpty() ? q.getOrDefault("ApiKey", "") : p("ApiKey");
			st.t("Sessions").removeIf(o -> s(o, "ApiKey").equals(key));
			return reply("0", "已退出登录", "");
		}
		// ---- profile and settings ----
		case "GetUserInfo": {
			JsonObject u = user(p("ID"));
			if (u == null)
				return reply("-1", "用户不存在", "");
			String id = s(u, "UserID");
			JsonObject info = obj("FocusStatu", focus(me, id), "VideoCount", count("Videos", v -> s(v, "UserID").equals(id)),
					"FocusCount", count("Follows", f -> s(f, "FromID").equals(id)), "FriendCount", count("Follows", f -> s(f, "ToID").equals(id)));
			put(info, u, "UserID", "UserName", "Sex", "Birthday", "Address", "Photo", "Images", "IsCertification", "CertificationInstructions",
					"MagnumOpus", "QqVideoUrl", "Visibility", "Remind");
			return reply("0", "", info);
		}
		case "GetUserInfo2": {
			JsonObject u = user(p("ID"));
			if (u == null)
				return reply("-1", "用户不存在", "");
			JsonObject base = obj("Name", s(u, "UserName"));
			put(base, u, "Sex", "Birthday", "Address", "CertificationInstructions", "Images");
			JsonObject pro = new JsonObject();
			put(pro, u, "HomeTown", "Height", "Weight", "EduInfo", "BrokerageFirm", "Language", "Specialty", "MagnumOpus", "Agent", "Email",
					"AssistantTelephone", "AgentTelephone");
			if (!s(u, "UserID").equals(me) && !s(user(me), "IsCertification").equals("1")) {
				long vis = num(s(u, "Visibility")); // bits 2/8/32: shown to certified users only
				String[] keys = { "Email", "AssistantTelephone", "AgentTelephone" };
				for (int i = 0; i < 3; i++)
					if ((vis & (2L << (2 * i))) != 0)
						pro.addProperty(keys[i], "");
			}
			return reply("0", "", obj("BaseInfo", base, "ProfessionalInfo", pro));
		}
		case "UpdateUserInfo": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			if (p.containsKey("OldPwd")) {
				JsonObject c = mine("0");
				if (c == null || !s(c, "Pwd").equalsIgnoreCase(p("OldPwd")))
					return reply("1", "原密码错误", "");
				c.addProperty("Pwd", p("NewPwd"));
			}
			if (p.containsKey("Name"))
				u.addProperty("UserName", p("Name"));
			set(u, "Sex", "Birthday", "Address", "Images", "QqVideoUrl");
			if (!p("Photo").isEmpty() && !p("Photo").equals("null")) // "" or "null" = no change
				u.addProperty("Photo", p("Photo"));
			return reply("0", "修改成功", obj("VideoID", ""));
		}
		case "UpdateUserInfo2": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			set(u, "Height", "Weight", "EduInfo", "Language", "Specialty", "HomeTown", "MagnumOpus", "BrokerageFirm", "Agent");
			return reply("0", "保存成功", "");
		}
		case "UpdateUserInfo3": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			set(u, "Email", "AssistantTelephone", "AgentTelephone", "Weixin", "EmailAddress", "Visibility");
			if (p.containsKey("Telephone")) // the contact phone, not the login phone
				u.addProperty("ContactTelephone", p("Telephone"));
			return reply("0", "保存成功", "");
		}
		case "UpdateUserInfo4": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			// param, LoginType, user field, name param (= user name field)
			String[][] binds = { { "SinaID", "1", "SinaID", "SinaName" }, { "WeixinID", "2", "WeixinID", "WeixinName" },
					{ "QQID", "3", "QqID", "QQName" }, { "ID", "0", "Telephone", null } };
			List<String[]> todo = new ArrayList<>();
			for (String[] b : binds) {
				String v = p(b[0]);
				if (v.isEmpty() || v.equals(s(u, b[2])))
					continue;
				JsonObject c = cred(b[1], v);
				if (c != null && !s(c, "UserID").equals(me))
					return reply("-1", "此账号已经注册过了", "");
				if (b[1].equals("0") && !st.codeOk(v, "2", p("Code")))
					return reply("1", "验证码错误", "");
				todo.add(b);
			}
			for (String[] b : todo) {
				st.t("Credentials").removeIf(c -> s(c, "UserID").equals(me) && s(c, "LoginType").equals(b[1]));
				st.add("Credentials", obj("LoginType", b[1], "LoginName", p(b[0]), "UserID", me, "Pwd", b[1].equals("0") ? p("Password") : "123456"));
				u.addProperty(b[2], p(b[0]));
				if (b[3] != null)
					u.addProperty(b[3], p(b[3]));
			}
			return reply("0", "绑定成功", "");
		}
		case "UpdateUserInfo5": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			String type = p("DataType"), field = idField(type);
			if (field == null || p("ID").isEmpty() || !p("ID").equals(s(u, field)))
				return reply("1", "未绑定该账号", "");
			st.t("Credentials").removeIf(c -> s(c, "UserID").equals(me) && s(c, "LoginType").equals(type));
			u.addProperty(field, "");
			String name = new String[] { null, "SinaName", "WeixinName", "QQName" }[Integer.parseInt(type)];
			if (name != null)
				u.addProperty(name, "");
			return reply("0", "解绑成功", "");
		}
		case "UpdateUserInfo6": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			String phone = p("ID2");
			if (!p("ID").equals(s(u, "Telephone")))
				return reply("1", "原手机号不正确", "");
			JsonObject c2 = cred("0", phone);
			if (phone.isEmpty() || c2 != null && !s(c2, "UserID").equals(me))
				return reply("1", "该手机号已被绑定", "");
			if (!st.codeOk(phone, "2", p("Code")))
				return reply("1", "验证码错误", "");
			JsonObject c = mine("0");
			if (c != null)
				c.addProperty("LoginName", phone);
			u.addProperty("Telephone", phone);
			return reply("0", "更换手机号成功", "");
		}
		case "SetNoticeItem": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "登录已过期", "");
			u.addProperty("Remind", p("ID"));
			return reply("0", "设置成功", "");
		}
		case "SetUserSystemSubject":
			st.add("Feedback", obj("UserID", p.containsKey("ID") ? p("ID") : me == null ? "" : me, "Content", p("Content"),
					"Contact", p("Contact"), "Time", Store.now()));
			return reply("0", "发送成功", "");
		// ---- activities ----
		case "GetActivity": {
			List<JsonObject> l = newest(filter("Activities", a -> s(a, "Type").equals(p("Type"))));
			JsonArray arr = new JsonArray();
			for (JsonObject a : page(l))
				arr.add(pick(a, "ID", "CoverPicture", "Title", "LabelName", "Statu", "Type"));
			return reply("0", "", arr);
		}
		case "GetActivityInfo": {
			JsonObject a = st.find("Activities", "ID", p("ID"));
			if (a == null)
				return reply("-1", "活动不存在", "");
			return reply("0", "", pick(a, "ID", "Type", "CoverPicture", "Title", "LabelName", "Statu", "RecordType", "IsShowDetail", "IsHavePlot"));
		}
		case "GetActivityDetailInfo": {
			JsonObject a = st.find("Activities", "ID", p("ID"));
			if (a == null || s(a, "Url").isEmpty())
				return reply("-1", "活动没有详情", "");
			return reply("0", "", pick(a, "Url"));
		}
		case "GetActivityVideo": {
			List<JsonObject> l = p.containsKey("ID") ? filter("Videos", v -> s(v, "ActivityID").equals(p("ID")))
					: filter("Videos", v -> !s(v, "ActivityID").isEmpty() && s(v, "ActivityType").equals(p("Type")));
			String rt = p("RequestType");
			return reply("0", "", videos(rt.equals("1") ? byScore(l) : rt.equals("2") ? hottest(l) : newest(l)));
		}
		case "GetActivityRandonVideo": {
			if (me == null)
				return reply("-1", "请先登录", "");
			List<JsonObject> l = filter("Videos", v -> s(v, "ActivityID").equals(p("ID")) && !s(v, "UserID").equals(me)
					&& st.t("Scores").stream().noneMatch(sc -> s(sc, "UserID").equals(me) && s(sc, "VideoID").equals(s(v, "VideoID"))));
			if (l.isEmpty())
				return reply("0", "", "");
			JsonArray arr = new JsonArray();
			arr.add(video(l.get(st.random.nextInt(l.size()))));
			return reply("0", "", arr);
		}
		case "SetActivityVideoScore": {
			if (me == null)
				return reply("-1", "请先登录", "");
			JsonObject v = st.find("Videos", "VideoID", p("VideoID"));
			if (v == null)
				return reply("-1", "视频不存在", "");
			st.t("Scores").removeIf(sc -> s(sc, "UserID").equals(me) && s(sc, "VideoID").equals(p("VideoID")));
			st.add("Scores", obj("UserID", me, "VideoID", p("VideoID"), "Score", String.valueOf(Math.max(0, Math.min(5, num(p("Score")))))));
			double[] sc = score(p("VideoID"));
			return reply("0", "评分成功", obj("Score", String.format(Locale.ROOT, "%.1f", sc[0]), "TotalPeople", String.valueOf((long) sc[1])));
		}
		case "GetJoinActivity": {
			String uid = p("ID").isEmpty() ? me : p("ID");
			if (uid == null)
				return reply("-1", "请先登录", "");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject v : newest(filter("Videos", v -> s(v, "UserID").equals(uid)))) {
				JsonObject a = st.find("Activities", "ID", s(v, "ActivityID"));
				if (a != null && !l.contains(a))
					l.add(a);
			}
			JsonArray arr = new JsonArray();
			for (JsonObject a : page(l))
				arr.add(pick(a, "ID", "CoverPicture", "Title", "LabelName", "Statu", "Type"));
			return reply("0", "", arr);
		}
		// ---- plots ----
		case "GetPlotGroup": {
			String parent = p("DataType").equals("2") ? p("ID") : "";
			JsonArray arr = new JsonArray();
			for (JsonObject g : filter("PlotGroups", g -> s(g, "ParentID").equals(parent)))
				arr.add(pick(g, "ID", "GroupName"));
			return reply("0", "", arr);
		}
		case "GetPlot": {
			String title = p("Title");
			List<JsonObject> l = !p("ID").isEmpty() ? filter("Plots", x -> s(x, "GroupID").equals(p("ID")))
					: title.isEmpty() ? new ArrayList<>() : filter("Plots", x -> s(x, "Title").contains(title) || s(x, "Detail").contains(title));
			return reply("0", "", plots(page(l)));
		}
		case "GetHotPlot":
			return reply("0", "", plots(page(hotPlots())));
		case "GetMyPlot": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : newest(filter("Favourites", f -> s(f, "UserID").equals(me))))
				if (st.find("Plots", "ID", s(f, "PlotID")) != null)
					l.add(st.find("Plots", "ID", s(f, "PlotID")));
			return reply("0", "", plots(page(l)));
		}
		case "GetPlotList": {
			JsonObject a = st.find("Activities", "ID", p("ID"));
			List<JsonObject> l = a != null && s(a, "IsHavePlot").equals("1")
					? filter("Plots", x -> s(x, "ActivityID").equals(s(a, "ID"))) : hotPlots();
			return reply("0", "", plots(page(l)));
		}
		case "GetPlotRelativeInfo": {
			JsonObject x = st.find("Plots", "ID", p("ID"));
			if (x == null)
				return reply("-1", "桥段不存在", "");
			return reply("0", "", plot(x));
		}
		case "GetPlotRelativeVideo": {
			List<JsonObject> l = filter("Videos", v -> s(v, "PlotID").equals(p("ID")));
			return reply("0", "", videos(p("DataType").equals("2") ? hottest(l) : newest(l)));
		}
		case "SetPlotFavorite": {
			if (me == null)
				return reply("-1", "请先登录", "");
			if (st.find("Plots", "ID", p("ID")) == null)
				return reply("-1", "桥段不存在", "");
			st.t("Favourites").removeIf(f -> s(f, "UserID").equals(me) && s(f, "PlotID").equals(p("ID")));
			if (p("DataType").equals("1"))
				st.add("Favourites", obj("UserID", me, "PlotID", p("ID"), "Time", Store.now()));
			return reply("0", "", "");
		}
		case "GetPlotError":
			st.add("PlotErrors", obj("UserID", me == null ? "" : me, "PlotID", p("ID"), "Time", Store.now()));
			return reply("0", "已提交", "");
		// ---- videos ----
		case "GetHotVideo": {
			String dt = p("DataType");
			List<JsonObject> l;
			if (dt.equals("1"))
				l = newest(filter("Videos", v -> me != null && follows(me, s(v, "UserID"))));
			else if (dt.equals("2")) {
				l = newest(filter("Videos", v -> s(v, "Featured").equals("1")));
				if (l.isEmpty())
					l = newest(st.t("Videos"));
			} else
				l = hottest(st.t("Videos"));
			return reply("0", "", videos(l));
		}
		case "GetUserVideo":
			return reply("0", "", videos(newest(filter("Videos", v -> s(v, "UserID").equals(p("ID"))))));
		case "ReleaseVideo": {
			if (me == null)
				return reply("-1", "请先登录", "");
			String type = p("Type"), act = type.isEmpty() ? "" : p("ID"); // a draft sends ID without Type
			JsonObject v = st.add("Videos", obj("VideoID", st.newId("Videos", "VideoID"), "UserID", me, "PlotID", p("PlotID"), "ActivityID", act,
					"ActivityType", act.isEmpty() ? "" : type, "CoverPicture", p("CoverPicture"), "Detail", p("Detail"), "QqVideoUrl", p("QqVideoUrl"),
					"QqFileID", p("QqFileID"), "UpdateTime", Store.now(), "PlayCount", "0", "Featured", "0"));
			return reply("0", "发布成功", obj("VideoID", s(v, "VideoID")));
		}
		case "DeleteVideo": {
			JsonObject v = st.find("Videos", "VideoID", p("ID"));
			if (v == null || me == null || !s(v, "UserID").equals(me))
				return reply("-1", "不能删除该视频", "");
			st.t("Videos").remove(v);
			return reply("0", "删除成功", "");
		}
		case "SetVideoPlay": {
			JsonObject v = st.find("Videos", "VideoID", p("ID"));
			if (v == null)
				return reply("-1", "视频不存在", "");
			v.addProperty("PlayCount", String.valueOf(num(s(v, "PlayCount")) + 1));
			return reply("0", "", "");
		}
		case "SetillegalVideo":
			if (st.find("Videos", "VideoID", p("VideoID")) == null)
				return reply("-1", "视频不存在", "");
			st.add("Reports", obj("UserID", me == null ? "" : me, "VideoID", p("VideoID"), "Type", p("Type"), "Time", Store.now()));
			return reply("0", "举报成功", "");
		case "CalSignature": {
			long expired = p("Expired").isEmpty() ? 5184000 : num(p("Expired"));
			JsonObject sig = st.add("Signatures", obj("Signature", st.token(), "BucketName", p("BucketName"),
					"Expires", String.valueOf(System.currentTimeMillis() + expired * 1000)));
			return reply("0", "", pick(sig, "Signature"));
		}
		// ---- comments, praise, message lists ----
		case "GetVideoComment": {
			JsonObject v = st.find("Videos", "VideoID", p("VideoID"));
			if (v == null)
				return reply("1", "该视频已被删除", "");
			List<JsonObject> all = filter("Comments", c -> s(c, "VideoID").equals(p("VideoID")));
			all.sort(Comparator.comparingLong((JsonObject c) -> num(s(c, "ID"))).reversed());
			long size = p("PageSize").isEmpty() ? 20 : num(p("PageSize"));
			JsonArray arr = new JsonArray();
			if (!p("DataType").equals("2") || p("ID").equals("-1")) {
				List<JsonObject> hot = new ArrayList<>(all);
				hot.removeIf(c -> praises("2", s(c, "ID")) == 0);
				hot.sort(Comparator.comparingLong((JsonObject c) -> praises("2", s(c, "ID"))).reversed());
				hot.stream().limit(3).forEach(c -> arr.add(comment(c, "1")));
				all.stream().limit(size).forEach(c -> arr.add(comment(c, "2")));
			} else
				all.stream().filter(c -> num(s(c, "ID")) < num(p("ID"))).limit(size).forEach(c -> arr.add(comment(c, "2")));
			JsonObject info = video(v);
			info.addProperty("Info", arr.toString()); // both Info levels are JSON strings
			return reply("0", "", new JsonPrimitive(info.toString()));
		}
		case "SetVideoComment": {
			if (me == null)
				return reply("-1", "请先登录", "");
			if (st.find("Videos", "VideoID", p("ID")) == null)
				return reply("-1", "视频不存在", "");
			JsonObject c = st.add("Comments", obj("ID", st.newId("Comments", "ID"), "VideoID", p("ID"), "UserID", me, "Comment", p("Comment"),
					"VoiceFile", p("VoiceFile"), "VoiceFileLen", p("VoiceFileLen"), "ParentCommentID", p("ParentCommentID"), "CommentTime", Store.now()));
			return reply("0", "评论成功", pick(c, "ID"));
		}
		case "DeleteVideoComment": {
			JsonObject c = st.find("Comments", "ID", p("CommentID"));
			JsonObject v = c == null ? null : st.find("Videos", "VideoID", s(c, "VideoID"));
			if (c == null || me == null || !s(c, "UserID").equals(me) && !(v != null && s(v, "UserID").equals(me)))
				return reply("-1", "不能删除该评论", "");
			st.t("Comments").remove(c);
			return reply("0", "删除成功", "");
		}
		case "SetPraise": {
			if (me == null)
				return reply("-1", "请先登录", "");
			String dt = p("DataType"), id = p("ID");
			if (dt.equals("1") ? st.find("Videos", "VideoID", id) == null : !dt.equals("2") || st.find("Comments", "ID", id) == null)
				return reply("-1", "对象不存在", "");
			Predicate<JsonObject> mineP = x -> s(x, "UserID").equals(me) && s(x, "DataType").equals(dt) && s(x, "TargetID").equals(id);
			if (p("Flag").equals("1")) {
				if (st.t("Praises").stream().noneMatch(mineP))
					st.add("Praises", obj("UserID", me, "DataType", dt, "TargetID", id, "Time", Store.now()));
			} else
				st.t("Praises").removeIf(mineP);
			return reply("0", "", obj("PraiseCount", String.valueOf(praises(dt, id))));
		}
		case "GetMyVideoComment": {
			if (me == null)
				return reply("-1", "请先登录", "");
			JsonArray arr = new JsonArray();
			for (JsonObject c : page(commentsTo(me))) {
				JsonObject o = comment(c, "2"), v = video(st.find("Videos", "VideoID", s(c, "VideoID")));
				put(o, v, "VideoID", "CoverPicture", "QqVideoUrl", "SrcFile");
				arr.add(o);
			}
			return reply("0", "", arr);
		}
		case "GetVideoPraise": {
			if (me == null)
				return reply("-1", "请先登录", "");
			JsonArray arr = new JsonArray();
			for (JsonObject x : page(praisesTo(me))) {
				JsonObject v = praisedVideo(x);
				JsonObject o = obj("UpdateTime", s(x, "Time"), "PraiseType", s(x, "DataType"));
				put(o, user(s(x, "UserID")), "UserID", "UserName", "Photo", "IsCertification");
				put(o, v, "VideoID", "CoverPicture");
				arr.add(o);
			}
			return reply("0", "", arr);
		}
		case "GetNewFriend": {
			if (me == null)
				return reply("-1", "请先登录", "");
			JsonArray arr = new JsonArray();
			for (JsonObject f : page(fansOf(me))) {
				JsonObject o = userItem(user(s(f, "FromID")));
				o.addProperty("UpdateTime", s(f, "Time"));
				arr.add(o);
			}
			return reply("0", "", arr);
		}
		case "GetUserPraiseVideo": {
			String uid = p("ID").isEmpty() ? me : p("ID");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : newest(filter("Praises", x -> s(x, "UserID").equals(uid) && s(x, "DataType").equals("1"))))
				if (st.find("Videos", "VideoID", s(x, "TargetID")) != null)
					l.add(st.find("Videos", "VideoID", s(x, "TargetID")));
			return reply("0", "", videos(l)); // ID = the video's ID
		}
		// ---- social graph ----
		case "SetUserFocus": {
			if (me == null)
				return reply("-1", "请先登录", "");
			String id = p("ID");
			if (user(id) == null || id.equals(me))
				return reply("-1", "不能关注该用户", "");
			boolean had = follows(me, id);
			if (p("DataType").equals("0") && !had)
				st.add("Follows", obj("FromID", me, "ToID", id, "Time", Store.now()));
			else if (!p("DataType").equals("0"))
				st.t("Follows").removeIf(f -> s(f, "FromID").equals(me) && s(f, "ToID").equals(id));
			return reply("0", "", obj("FocusStatu", focus(me, id)));
		}
		case "GetUserFriend": {
			boolean fans = p("DataType").equals("1");
			JsonArray arr = new JsonArray();
			for (JsonObject f : page(newest(filter("Follows", f -> s(f, fans ? "ToID" : "FromID").equals(p("ID"))))))
				arr.add(userItem(user(s(f, fans ? "FromID" : "ToID"))));
			return reply("0", "", arr);
		}
		case "SearchUser": {
			String text = p("UserName");
			JsonArray arr = new JsonArray();
			for (JsonObject u : page(filter("Users", u -> !text.isEmpty() && s(u, "UserName").contains(text) && !s(u, "UserID").equals(me))))
				arr.add(userItem(u));
			return reply("0", "", arr);
		}
		case "SearchInterestUser": {
			List<JsonObject> l = filter("Users", u -> !s(u, "UserID").equals(me) && (me == null || !follows(me, s(u, "UserID"))));
			Collections.shuffle(l, st.random);
			JsonArray arr = new JsonArray();
			l.stream().limit(10).forEach(u -> arr.add(userItem(u)));
			return reply("0", "", arr);
		}
		case "SetUserContact": {
			if (me == null)
				return reply("-1", "请先登录", "");
			String[] ids = p("Telephone").isEmpty() ? new String[0] : p("Telephone").split("\\|");
			List<String> hits = new ArrayList<>();
			for (int i = 0; i < ids.length; i++)
				if (st.find("Users", contactField(), ids[i]) != null)
					hits.add(String.valueOf(i));
			return reply("0", "", obj("Result", String.join("|", hits)));
		}
		case "SetUserContact2": {
			if (me == null)
				return reply("-1", "请先登录", "");
			JsonArray arr = new JsonArray();
			for (String id : p("Telephone").split("\\|")) {
				JsonObject u = st.find("Users", contactField(), id);
				if (u != null)
					arr.add(userItem(u));
			}
			return reply("0", "", arr);
		}
		// ---- notices and update ----
		case "GetUnreadPraiseCount": {
			JsonObject u = user(me);
			if (u == null)
				return reply("-1", "请先登录", "");
			if (p("DataType").equals("2") && num(p("MsgType")) >= 1 && num(p("MsgType")) <= 3)
				u.addProperty(new String[] { "", "ReadPraise", "ReadComment", "ReadFans" }[(int) num(p("MsgType"))], String.valueOf(st.seq));
			long remind = s(u, "Remind").isEmpty() ? 7 : num(s(u, "Remind"));
			return reply("0", "", obj("PraiseCount", unread(praisesTo(me), u, "ReadPraise", remind & 4),
					"CommentCount", unread(commentsTo(me), u, "ReadComment", remind & 2), "UserCount", unread(fansOf(me), u, "ReadFans", remind & 1)));
		}
		case "GetUnreadNotice": {
			JsonArray arr = new JsonArray();
			if (me != null)
				for (JsonObject n : firstTime("Delivered", me))
					arr.add(pick(n, "ActionType", "ID", "Title"));
			return reply("0", "", arr);
		}
		case "RemoteUpdate": {
			JsonObject ver = st.t("AppVersion").isEmpty() ? new JsonObject() : st.t("AppVersion").get(0);
			boolean newer = compareVersions(s(ver, "Version"), p("Version")) > 0;
			return reply("0", "", obj("IsNeedUpdate", !newer ? "1" : s(ver, "Forced").equals("1") ? "3" : "2", "UpdateUrl", s(ver, "UpdateUrl")));
		}
		default:
			return reply("-1", "未知的Method: " + m, "");
		}
	}

	// ---- records as the app reads them ----

	/** a video with the union of every video record's keys (ID = VideoID, CoverPhoto = CoverPicture) */
	private JsonObject video(JsonObject v) {
		if (v == null)
			return new JsonObject();
		String id = s(v, "VideoID");
		JsonObject pl = st.find("Plots", "ID", s(v, "PlotID")), a = st.find("Activities", "ID", s(v, "ActivityID"));
		double[] sc = score(id);
		JsonObject o = obj("ID", id, "CoverPhoto", s(v, "CoverPicture"), "PlotTitle", s(pl, "Title"), "VoiceFile", s(pl, "VoiceFile"),
				"SrcFile", s(pl, "SrcFile"), "LabelName", s(a, "LabelName"), "PraiseCount", String.valueOf(praises("1", id)),
				"CommentCount", count("Comments", c -> s(c, "VideoID").equals(id)), "Score", String.valueOf(Math.round(sc[0])),
				"TotalPeople", String.valueOf((long) sc[1]), "IsPraise", isPraise("1", id), "FocusStatu", focus(me, s(v, "UserID")));
		put(o, v, "VideoID", "UserID", "PlotID", "ActivityID", "ActivityType", "CoverPicture", "Detail", "QqVideoUrl", "QqFileID", "UpdateTime", "PlayCount");
		put(o, user(s(v, "UserID")), "UserName", "Photo", "IsCertification");
		return o;
	}

	/** a page of videos with Index = place in the whole list */
	private JsonArray videos(List<JsonObject> l) {
		JsonArray arr = new JsonArray();
		List<JsonObject> pg = page(l);
		for (JsonObject v : pg) {
			JsonObject o = video(v);
			o.addProperty("Index", String.valueOf(l.indexOf(v) + 1));
			arr.add(o);
		}
		return arr;
	}

	private JsonObject comment(JsonObject c, String type) {
		JsonObject parent = st.find("Comments", "ID", s(c, "ParentCommentID"));
		JsonObject o = obj("CommentType", type, "CommentPraiseCount", String.valueOf(praises("2", s(c, "ID"))), "IsPraise", isPraise("2", s(c, "ID")),
				"ParentCommentUserID", s(parent, "UserID"), "ParentCommentUserName", s(user(s(parent, "UserID")), "UserName"), "QqVideoUrl", "");
		put(o, c, "ID", "UserID", "Comment", "VoiceFile", "VoiceFileLen", "CommentTime", "ParentCommentID");
		put(o, user(s(c, "UserID")), "UserName", "Photo", "IsCertification");
		return o;
	}

	/** a plot with the keys of GetPlotData, GetPlotListData (PlotID, PlotTitle) and GetPlotRelativeInfoData */
	private JsonObject plot(JsonObject x) {
		String id = s(x, "ID");
		JsonObject o = obj("PlotID", id, "PlotTitle", s(x, "Title"), "VideoCount", count("Videos", v -> s(v, "PlotID").equals(id)),
				"CollectCount", count("Favourites", f -> s(f, "PlotID").equals(id)),
				"IsCollect", st.t("Favourites").stream().anyMatch(f -> s(f, "PlotID").equals(id) && s(f, "UserID").equals(me)) ? "1" : "0");
		put(o, x, "ID", "Title", "Detail", "CoverPicture", "VoiceFile", "SrcFile");
		return o;
	}

	private JsonArray plots(List<JsonObject> l) {
		JsonArray arr = new JsonArray();
		l.forEach(x -> arr.add(plot(x)));
		return arr;
	}

	private JsonObject userItem(JsonObject u) {
		JsonObject o = obj("FocusStatu", focus(me, s(u, "UserID")));
		put(o, u, "UserID", "UserName", "Photo", "IsCertification", "CertificationInstructions");
		return o;
	}

	// ---- derived values ----

	private JsonObject user(String id) {
		return st.find("Users", "UserID", id);
	}

	/** the credential (LoginType, LoginName); type null = any type */
	private JsonObject cred(String type, String name) {
		for (JsonObject c : st.t("Credentials"))
			if ((type == null || s(c, "LoginType").equals(type)) && !name.isEmpty() && s(c, "LoginName").equals(name))
				return c;
		return null;
	}

	private JsonObject mine(String type) {
		for (JsonObject c : st.t("Credentials"))
			if (s(c, "UserID").equals(me) && s(c, "LoginType").equals(type))
				return c;
		return null;
	}

	/** with a body Tick Password = md5(stored + Tick), without one Password = stored; hex case may differ */
	private static boolean pwdOk(String stored, String given, String tick) {
		for (String v : new String[] { stored, stored.toLowerCase(Locale.ROOT), stored.toUpperCase(Locale.ROOT) })
			if (tick != null ? Store.md5(v + tick).equalsIgnoreCase(given) : v.equalsIgnoreCase(given))
				return true;
		return false;
	}

	private static String idField(String type) {
		switch (type) {
		case "0": return "Telephone";
		case "1": return "SinaID";
		case "2": return "WeixinID";
		case "3": return "QqID";
		default: return null;
		}
	}

	private String contactField() {
		return p("DataType").equals("1") ? "SinaID" : "Telephone";
	}

	private boolean follows(String a, String b) {
		return st.t("Follows").stream().anyMatch(f -> s(f, "FromID").equals(a) && s(f, "ToID").equals(b));
	}

	/** 0 not following, 1 following, 2 mutual */
	private String focus(String from, String to) {
		if (from == null || !follows(from, to))
			return "0";
		return follows(to, from) ? "2" : "1";
	}

	private long praises(String type, String id) {
		return st.t("Praises").stream().filter(x -> s(x, "DataType").equals(type) && s(x, "TargetID").equals(id)).count();
	}

	private String isPraise(String type, String id) {
		return st.t("Praises").stream().anyMatch(x -> s(x, "DataType").equals(type) && s(x, "TargetID").equals(id) && s(x, "UserID").equals(me))
				? "1" : "0";
	}

	/** {average, number of scores} of a video */
	private double[] score(String videoId) {
		List<JsonObject> l = filter("Scores", x -> s(x, "VideoID").equals(videoId));
		return new double[] { l.stream().mapToLong(x -> num(s(x, "Score"))).average().orElse(0), l.size() };
	}

	/** the video a praise is about (the comment's video for a comment praise) */
	private JsonObject praisedVideo(JsonObject x) {
		String vid = s(x, "DataType").equals("1") ? s(x, "TargetID") : s(st.find("Comments", "ID", s(x, "TargetID")), "VideoID");
		return st.find("Videos", "VideoID", vid);
	}

	/** praises others gave on uid's videos and comments, newest first */
	private List<JsonObject> praisesTo(String uid) {
		return newest(filter("Praises", x -> {
			JsonObject target = s(x, "DataType").equals("1") ? st.find("Videos", "VideoID", s(x, "TargetID")) : st.find("Comments", "ID", s(x, "TargetID"));
			return target != null && praisedVideo(x) != null && s(target, "UserID").equals(uid) && !s(x, "UserID").equals(uid);
		}));
	}

	/** comments by others on uid's videos and replies to uid's comments, newest first */
	private List<JsonObject> commentsTo(String uid) {
		return newest(filter("Comments", c -> {
			JsonObject v = st.find("Videos", "VideoID", s(c, "VideoID"));
			return v != null && !s(c, "UserID").equals(uid)
					&& (s(v, "UserID").equals(uid) || s(st.find("Comments", "ID", s(c, "ParentCommentID")), "UserID").equals(uid));
		}));
	}

	private List<JsonObject> fansOf(String uid) {
		return newest(filter("Follows", f -> s(f, "ToID").equals(uid) && user(s(f, "FromID")) != null));
	}

	private static String unread(List<JsonObject> l, JsonObject u, String mark, long on) {
		long read = num(s(u, mark));
		return on == 0 ? "0" : String.valueOf(l.stream().filter(x -> num(s(x, "Seq")) > read).count());
	}

	// ---- lists and paging ----

	private List<JsonObject> filter(String table, Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : st.t(table))
			if (f.test(o))
				l.add(o);
		return l;
	}

	/** the notices not yet marked in `marks` for the user, marked now */
	private List<JsonObject> firstTime(String marks, String user) {
		List<JsonObject> l = filter("Notices", n -> st.t(marks).stream()
				.noneMatch(d -> s(d, "UserID").equals(user) && s(d, "NoticeID").equals(s(n, "ID"))));
		for (JsonObject n : l)
			st.add(marks, obj("UserID", user, "NoticeID", s(n, "ID")));
		return l;
	}

	private String count(String table, Predicate<JsonObject> f) {
		return String.valueOf(filter(table, f).size());
	}

	private static List<JsonObject> newest(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<>(l);
		r.sort(Comparator.comparingLong((JsonObject o) -> num(s(o, "Seq"))).reversed());
		return r;
	}

	/** by PraiseCount, then PlayCount, descending */
	private List<JsonObject> hottest(List<JsonObject> l) {
		List<JsonObject> r = newest(l);
		r.sort(Comparator.comparingLong((JsonObject v) -> praises("1", s(v, "VideoID")))
				.thenComparingLong(v -> num(s(v, "PlayCount"))).reversed());
		return r;
	}

	/** by average score, then number of scores, descending */
	private List<JsonObject> byScore(List<JsonObject> l) {
		List<JsonObject> r = newest(l);
		r.sort(Comparator.comparingDouble((JsonObject v) -> score(s(v, "VideoID"))[0])
				.thenComparingDouble(v -> score(s(v, "VideoID"))[1]).reversed());
		return r;
	}

	/** plots by VideoCount + CollectCount, descending */
	private List<JsonObject> hotPlots() {
		List<JsonObject> r = new ArrayList<>(st.t("Plots"));
		r.sort(Comparator.comparingLong((JsonObject x) -> num(s(plot(x), "VideoCount")) + num(s(plot(x), "CollectCount"))).reversed());
		return r;
	}

	/** 1-based PageIndex, PageSize (default 20) */
	private <T> List<T> page(List<T> l) {
		long index = Math.max(1, p("PageIndex").isEmpty() ? 1 : num(p("PageIndex")));
		long size = p("PageSize").isEmpty() ? 20 : Math.max(1, num(p("PageSize")));
		long from = Math.min(l.size(), (index - 1) * size);
		return l.subList((int) from, (int) Math.min(l.size(), from + size));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d > 0 ? 1 : -1;
		}
		return 0;
	}

	// ---- JSON and request helpers ----

	private String p(String k) {
		return p.getOrDefault(k, "");
	}

	/** copy the body params present onto the record */
	private void set(JsonObject o, String... keys) {
		for (String k : keys)
			if (p.containsKey(k))
				o.addProperty(k, p(k));
	}

	static JsonObject reply(String result, String message, Object info) {
		return obj("Result", result, "Message", message, "Info", info);
	}

	/** an object from key, value pairs: a value is a String or a JsonElement */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) kv[i + 1]);
			else
				o.addProperty((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1].toString());
		return o;
	}

	/** copy keys as strings ("" when missing) */
	private static void put(JsonObject o, JsonObject from, String... keys) {
		for (String k : keys)
			o.addProperty(k, s(from, k));
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		put(o, from, keys);
		return o;
	}

	/** form-decoded pairs of a query or body (last value wins) */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				m.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
			}
		return m;
	}

	/** the body as loopj's RequestParams.toString() gives it: decoded k=v pairs joined by & */
	private static String decodedPairs(String raw) {
		List<String> l = new ArrayList<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				l.add(eq < 0 ? dec(pair) : dec(pair.substring(0, eq)) + "=" + dec(pair.substring(eq + 1)));
			}
		return String.join("&", l);
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
