package com.velvolix.casting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.velvolix.casting.activity.BaseApplication;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.mp4parser.iso14496.part12.BitRateBox;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Device checks, the working folders under BaseApplication.SAVE_PATH, and the joining of recorded
 * parts.
 */
public class CommonUtils {

	private static long lastClickTime = Long.MIN_VALUE / 2;

	/** True when the previous accepted tap was less than 500 ms ago (SystemClock.elapsedRealtime). */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		long gap = now - lastClickTime;
		if (gap >= 0 && gap < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isInstallApplication(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** "刚刚", "n分钟前", "n小时前", "n天前", else the date, for a time written as yyyy-MM-dd HH:mm:ss. */
	public static String getTimeToNow(String time) {
		try {
			long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
			long minutes = (System.currentTimeMillis() - then) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			return time.substring(0, 10);
		} catch (ParseException e) {
			return time;
		}
	}

	/** Transcoded videos (the activities write SD/Casting/Coded). */
	public static String getCodedPath() {
		return BaseApplication.SAVE_PATH + "/Coded";
	}

	/** Joined videos, written by CombineMp4. */
	public static String getCombinePath() {
		return BaseApplication.SAVE_PATH + "/Combine";
	}

	/** Recorded parts (SD/Casting/ReCord). */
	public static String getReCordPath() {
		return BaseApplication.SAVE_PATH + "/ReCord";
	}

	/**
	 * The release screen's own first-frame covers (SD/Casting/image), which ReleaseActivity wipes
	 * on leaving. Not the preview frames in SD/Casting/Cover: a saved draft keeps one as its cover.
	 */
	public static String getCoverPath() {
		return BaseApplication.SAVE_PATH + "/image";
	}

	/**
	 * Joins the MP4 parts in order into a new file under getCombinePath() (outside the ReCord
	 * folder, which the callers empty afterwards) and returns its path; one part is returned as it
	 * is. Each kind of track (video, sound) of the parts is appended in order, keeping the first
	 * part's orientation; the parts' bitrate boxes are left out. If the parts cannot be read, joined
	 * (e.g. another picture size) or written, the failure is logged and the returned path holds no
	 * file.
	 */
	public static String CombineMp4(List<String> parts) {
		if (parts.size() == 1) {
			return parts.get(0);
		}
		File dir = new File(getCombinePath());
		dir.mkdirs();
		File out = new File(dir, "combine" + System.currentTimeMillis() + ".mp4");
		try {
			// tracks by handler ("vide", "soun"), in the order of the parts
			Map<String, List<Track>> tracks = new LinkedHashMap<String, List<Track>>();
			Movie joined = new Movie();
			for (int p = 0; p < parts.size(); p++) {
				Movie movie = MovieCreator.build(parts.get(p));
				if (p == 0) {
					joined.setMatrix(movie.getMatrix());
				}
				for (Track track : movie.getTracks()) {
					// the bitrate box differs with each part's picture: AppendTrack leaves a differing box
					// out of the merged description, and then, the box counts no longer matching, every
					// box (avcC, esds): a third part would join without decoder settings
					AbstractSampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
					List<Box> boxes = new ArrayList<Box>(entry.getBoxes());
					boxes.removeAll(entry.getBoxes(BitRateBox.class));
					entry.setBoxes(boxes);
					if (!tracks.containsKey(track.getHandler())) {
						tracks.put(track.getHandler(), new ArrayList<Track>());
					}
					tracks.get(track.getHandler()).add(track);
				}
			}
			for (List<Track> list : tracks.values()) {
				// AppendTrack keeps the first track's metadata, its rotation matrix among them
				joined.addTrack(new AppendTrack(list.toArray(new Track[list.size()])));
			}
			Container container = new DefaultMp4Builder().build(joined);
			FileOutputStream fos = new FileOutputStream(out);
			try {
				container.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			L.e("CombineMp4: joining failed " + e);
			out.delete();
		}
		return out.getPath();
	}
}
