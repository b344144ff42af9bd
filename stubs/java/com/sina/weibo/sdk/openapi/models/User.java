// Stand-in for the Sina Weibo SDK (not served): a Weibo user, read from its JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id, idstr, screen_name, city, province, location, gender, profile_image_url;

	/** null when the text is not a JSON object. */
	public static User parse(String json) {
		try {
			return parse(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	public static User parse(JSONObject o) {
		User u = new User();
		u.id = o.optString("id");
		u.idstr = o.optString("idstr");
		u.screen_name = o.optString("screen_name");
		u.city = o.optString("city");
		u.province = o.optString("province");
		u.location = o.optString("location");
		u.gender = o.optString("gender");
		u.profile_image_url = o.optString("profile_image_url");
		return u;
	}
}
