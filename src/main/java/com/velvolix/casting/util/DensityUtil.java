package com.velvolix.casting.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Screen-unit helpers, the app version, and the server settings. The hosts, ports and FTP users
 * come from the system properties casting.host, casting.port, casting.ftp.host, casting.ftp.port,
 * casting.ftp.image.user/pwd and casting.ftp.audio.user/pwd, and the bases of Weibo's and WeChat's web APIs
 * from casting.weibo.api and casting.weixin.api, with local defaults.
 */
public class DensityUtil {

	public static final String SOCKET_Host = System.getProperty("casting.host", "http://127.0.0.1");
	public static final int SOCKET_Port = Integer.getInteger("casting.port", 18088);
	public static final String WEIBO_API = System.getProperty("casting.weibo.api", SOCKET_Host + ":" + SOCKET_Port);
	public static final String WEIXIN_API = System.getProperty("casting.weixin.api", SOCKET_Host + ":" + SOCKET_Port);

	private static final String FILES = SOCKET_Host + ":" + SOCKET_Port + "/files/";
	/** user images: avatars, photos, video covers */
	public static final String IMAGE_URL = FILES + "image/";
	/** public content: activity and plot covers, plot tracks and subtitles */
	public static final String IMAGEPUBLIC_URL = FILES + "public/";
	/** voice comments */
	public static final String VOICE_URL = FILES + "voice/";

	public static final String FTP_Host = System.getProperty("casting.ftp.host", "127.0.0.1");
	public static final int FTP_Port = Integer.getInteger("casting.ftp.port", 18021);
	public static final String FTP_IMAGE_User = System.getProperty("casting.ftp.image.user", "castimage");
	public static final String FTP_IMAGE_Pwd = System.getProperty("casting.ftp.image.pwd", "castimage1");
	public static final String FTP_Audio_User = System.getProperty("casting.ftp.audio.user", "castaudio");
	public static final String FTP_Audio_Pwd = System.getProperty("casting.ftp.audio.pwd", "castaudio1");

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** versionName of this app, or "" if the package manager does not know it. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
