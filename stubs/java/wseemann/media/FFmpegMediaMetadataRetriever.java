// Replacement for FFmpegMediaMetadataRetriever (native, not served), handing on to Debian's ffprobe and ffmpeg.
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Locale;

/**
 * Frames come as stored in the file, without applying its rotation, as the native retriever gives
 * them (the callers rotate them themselves).
 */
public class FFmpegMediaMetadataRetriever {

	/** Duration in milliseconds, as a decimal string. */
	public static final String METADATA_KEY_DURATION = "duration";

	/** The key frame nearest to the given time, instead of the frame exactly at it. */
	public static final int OPTION_CLOSEST_SYNC = 2;

	private String path;

	public void setDataSource(String path) throws IllegalArgumentException {
		if (path == null || !new File(path).isFile()) {
			throw new IllegalArgumentException("No such file: " + path);
		}
		this.path = path;
	}

	/** Only METADATA_KEY_DURATION is known; null when it cannot be read. */
	public String extractMetadata(String key) {
		if (path == null || !METADATA_KEY_DURATION.equals(key)) {
			return null;
		}
		String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"default=noprint_wrappers=1:nokey=1", path);
		try {
			return String.valueOf(Math.round(Double.parseDouble(out.trim()) * 1000));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The first frame. */
	public Bitmap getFrameAtTime() {
		return getFrameAtTime(0, 0);
	}

	/** The frame at timeUs microseconds, or null when there is none (e.g. at the very end). */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		if (path == null) {
			return null;
		}
		File png = null;
		try {
			png = File.createTempFile("frame", ".png");
			String seek = String.format(Locale.US, "%.3f", timeUs / 1000000.0);
			String out = run("ffmpeg", "-nostdin", "-v", "error", "-y", "-noautorotate",
					option == OPTION_CLOSEST_SYNC ? "-noaccurate_seek" : "-accurate_seek", "-ss", seek,
					"-i", path, "-frames:v", "1", "-f", "image2", "-c:v", "png", png.getPath());
			return out == null || png.length() == 0 ? null : BitmapFactory.decodeFile(png.getPath());
		} catch (Exception e) {
			return null;
		} finally {
			if (png != null) {
				png.delete();
			}
		}
	}

	public void release() {
		path = null;
	}

	/** Runs the command and returns what it printed on stdout, or null if it failed. */
	private static String run(String... cmd) {
		try {
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			return p.waitFor() == 0 ? out : null;
		} catch (Exception e) {
			return null;
		}
	}
}
