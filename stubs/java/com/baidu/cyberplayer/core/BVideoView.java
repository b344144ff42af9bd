// Stand-in for the Baidu Cyberplayer SDK (not served): a view that keeps the path and position and reports as a player.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

import java.io.InputStream;

/**
 * Shows no picture. start() reads the video's duration with Debian's ffprobe on a thread of its
 * own, then reports onPrepared (or onError when the video cannot be read) and, once that much time
 * has run (SystemClock's), onCompletion. Listeners are called on the main thread; the other
 * members may be called from any thread.
 */
public class BVideoView extends FrameLayout {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	/** param 0 is a normal end. */
	public interface OnCompletionWithParamListener {
		void OnCompletionWithParam(int param);
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnCompletionWithParamListener completionParamListener;
	private OnErrorListener errorListener;

	private String path;
	private boolean prepared, playing;
	/** In ms; position is where playback stood at startedAt (uptime) or at the pause. */
	private int duration, position;
	private long startedAt;
	/** Raised by each start and stop, so a late report of an earlier start is dropped. */
	private int generation;

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			synchronized (BVideoView.this) {
				if (!playing) {
					return;
				}
				playing = false;
				position = duration;
			}
			if (completionListener != null) {
				completionListener.onCompletion();
			}
			if (completionParamListener != null) {
				completionParamListener.OnCompletionWithParam(0);
			}
		}
	};

	public BVideoView(Context context) {
		super(context);
	}

	public static void setAKSK(String ak, String sk) {
	}

	public void setDecodeMode(int mode) {
	}

	public void showCacheInfo(boolean show) {
	}

	public SubtitleManager getSubtitlePlayManger(SubtitleErrorCallback callback) {
		return new SubtitleManager(callback);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnCompletionWithParamListener(OnCompletionWithParamListener l) {
		completionParamListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	/** Nothing reports buffering here. */
	public void setOnInfoListener(OnInfoListener l) {
	}

	public synchronized void setVideoPath(String path) {
		stopPlayback();
		this.path = path;
	}

	/** Plays from the current position once the video is read. */
	public synchronized void start() {
		final int run = ++generation;
		final String p = path;
		playing = false;
		main.removeCallbacks(end);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int ms = probe(p);
				main.post(new Runnable() {
					@Override
					public void run() {
						prepared(run, ms);
					}
				});
			}
		}, "bvideoview-prepare").start();
	}

	private void prepared(int run, int ms) {
		synchronized (this) {
			if (run != generation) {
				return;
			}
			if (ms >= 0) {
				prepared = true;
				duration = ms;
				position = Math.min(position, ms);
				play();
			}
		}
		if (ms < 0) {
			if (errorListener != null) {
				errorListener.onError(1, 0);
			}
		} else if (preparedListener != null) {
			preparedListener.onPrepared();
		}
	}

	private void play() {
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		main.removeCallbacks(end);
		main.postDelayed(end, duration - position);
	}

	public synchronized void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			main.removeCallbacks(end);
		}
	}

	public synchronized void resume() {
		if (prepared && !playing && position < duration) {
			play();
		}
	}

	public synchronized void stopPlayback() {
		generation++;
		prepared = false;
		playing = false;
		duration = 0;
		position = 0;
		main.removeCallbacks(end);
	}

	public synchronized void seekTo(int ms) {
		position = prepared ? Math.min(ms, duration) : ms;
		if (playing) {
			play();
		}
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized int getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
	}

	/** 0 until prepared. */
	public synchronized int getDuration() {
		return duration;
	}

	/** The duration in ms (0 if the file tells none), or -1 if ffprobe cannot read it. */
	private static int probe(String path) {
		if (path == null) {
			return -1;
		}
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
					"default=noprint_wrappers=1:nokey=1", path).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			InputStream in = p.getInputStream();
			String out = new String(in.readAllBytes(), "UTF-8").trim();
			if (p.waitFor() != 0) {
				return -1;
			}
			try {
				return (int) Math.round(Double.parseDouble(out) * 1000);
			} catch (NumberFormatException e) {
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}
}
