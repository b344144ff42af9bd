package com.velvolix.casting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.velvolix.casting.activity.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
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
	 * is. The samples are copied as they are, each part shifted to start where the previous ended.
	 * If the parts cannot be read or muxed, the first part is copied instead and the failure logged.
	 */
	public static String CombineMp4(List<String> parts) {
		if (parts.size() == 1) {
			return parts.get(0);
		}
		File dir = new File(getCombinePath());
		dir.mkdirs();
		File out = new File(dir, "combine" + System.currentTimeMillis() + ".mp4");
		try {
			joinMp4(parts, out.getPath());
		} catch (Exception e) {
			L.e("CombineMp4: joining failed (" + e + "), keeping only the first part");
			try {
				Files.copy(new File(parts.get(0)).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e2) {
				L.e("CombineMp4: copy failed " + e2);
			}
		}
		return out.getPath();
	}

	private static void joinMp4(List<String> parts, String out) throws IOException {
		MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		try {
			// muxer track by kind ("video", "audio"), taken from the first part
			Map<String, Integer> tracks = new HashMap<String, Integer>();
			ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long offset = 0;
			for (int p = 0; p < parts.size(); p++) {
				MediaExtractor extractor = new MediaExtractor();
				extractor.setDataSource(parts.get(p));
				String[] kinds = new String[extractor.getTrackCount()];
				for (int t = 0; t < kinds.length; t++) {
					MediaFormat format = extractor.getTrackFormat(t);
					kinds[t] = format.getString(MediaFormat.KEY_MIME).split("/")[0];
					if (p == 0 && !tracks.containsKey(kinds[t])) {
						if (format.containsKey(MediaFormat.KEY_ROTATION)) {
							muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
						}
						tracks.put(kinds[t], muxer.addTrack(format));
					}
					if (tracks.containsKey(kinds[t])) {
						extractor.selectTrack(t);
					}
				}
				if (p == 0) {
					if (tracks.isEmpty()) {
						throw new IOException("no audio or video track in " + parts.get(0));
					}
					muxer.start();
				}
				long end = offset;
				while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
					info.offset = 0;
					info.presentationTimeUs = offset + extractor.getSampleTime();
					// SAMPLE_FLAG_SYNC has the value of BUFFER_FLAG_KEY_FRAME
					info.flags = extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME;
					muxer.writeSampleData(tracks.get(kinds[extractor.getSampleTrackIndex()]), buffer, info);
					end = Math.max(end, info.presentationTimeUs);
					extractor.advance();
				}
				extractor.release();
				// the next part starts one frame (30 fps) after the last sample
				offset = end + 33333;
			}
			muxer.stop();
		} finally {
			muxer.release();
		}
	}
}
