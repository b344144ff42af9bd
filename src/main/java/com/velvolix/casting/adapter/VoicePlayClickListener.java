/*
 * Plays one voice clip when its view is clicked, using a copy in BaseApplication.VOICE_PATH, or
 * first downloading it from DensityUtil.VOICE_URL and showing the progress bar. The static
 * isPlaying and currentPlayListener are shared by all instances, so a click on any clip stops the
 * one playing now. Control runs onClick, then the name check, then playVoice or getVoice, and a
 * finished download also calls playVoice. stopPlayVoice relies on voiceAnimation, which
 * showAnimation sets.
 */
package com.velvolix.casting.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * 声音播放类
 */
public class VoicePlayClickListener implements View.OnClickListener {
	String voiceName;
	ImageView voiceIconView;

	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	ProgressBar proBar;
	Activity activity;
	Handler myHandler;
	/**
	 * Shared by every instance; playVoice sets both once playback has started.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	public VoicePlayClickListener(Handler handler, ProgressBar bar,
			ImageView v, Activity activity, String voiceName) {
		this.proBar = bar;
		this.voiceIconView = v;
		this.activity = activity;
		this.voiceName = voiceName;
		myHandler = handler;
	}

	/**
	 * Stops the frame animation, puts back the still icon, stops and releases the player if there
	 * is one, and clears the shared flag.
	 */
	public void stopPlayVoice() {
		voiceAnimation.stop();
		voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		// stop play voice
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}

	/**
	 * start playing voice
	 * 
	 */
	public void playVoice(String filePath) {
		// A missing file returns quietly, leaving the flags and animation as they were.
		if (!(new File(filePath).exists())) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// Plays through the speaker on the ring stream.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare() blocks until the file is ready; any failure here falls to the empty catch,
			// before the flags or animation are set.
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Releasing and nulling before stopPlayVoice keeps that method from
							// stopping or releasing the player a second time.
							mediaPlayer.release();
							mediaPlayer = null;
							stopPlayVoice(); // stop animation
						}

					});
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
		} catch (Exception e) {
		}

	}

	// show the voice playing animation
	private void showAnimation() {
		// play voice, and start animation
		voiceIconView.setImageResource(R.anim.voice_from_icon);
		// The resource set above is cast to an AnimationDrawable so it can be started here and
		// stopped in stopPlayVoice.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		// Sends what 78 to the owner's handler on every click, before any other step.
		myHandler.sendEmptyMessage(78);
		// Stops whichever listener is playing, which may be this one, so only one clip plays at a
		// time.
		if (isPlaying) {
			currentPlayListener.stopPlayVoice();
		}

		if (!isInsideVoiceDir(voiceName)) {
			return;
		}
		Log.v("res onCLick = ", "fileName = " + BaseApplication.VOICE_PATH+ "/" + voiceName);
		File file = new File(BaseApplication.VOICE_PATH + "/" + voiceName);
		if (file.exists() && file.isFile()) {
			System.err.println("file exist");
			playVoice(BaseApplication.VOICE_PATH + "/" + voiceName);
		} else {
			proBar.setVisibility(View.VISIBLE);
			getVoice(voiceName);
			System.err.println("file not exist");
		}
	}

	/**
	 * Canonicalizes both paths and adds a trailing separator so a sibling folder that only shares
	 * the prefix does not pass. For example, with base /x/voice, the name "../a" becomes /x/a and
	 * fails; "." becomes /x/voice itself, which does not start with "/x/voice/", so it also fails.
	 * Any exception returns false.
	 */
	private static boolean isInsideVoiceDir(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(BaseApplication.VOICE_PATH, ".").getCanonicalFile();
			File target = new File(BaseApplication.VOICE_PATH, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (Exception e) {
			return false;
		}
	}

	private void getVoice(String fileName) {
		// Checks again so the download path is guarded even apart from onClick.
		if (!isInsideVoiceDir(fileName)) {
			return;
		}
		final String file = fileName;
		// The pattern ".*" lets the handler accept any content type.
		String[] allowedContentTypes = new String[] { ".*" };

		Log.v("resTra", "onSuccess" + DensityUtil.VOICE_URL + file);
		HttpUtil.get(DensityUtil.VOICE_URL + file,
				new BinaryHttpResponseHandler(allowedContentTypes) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Saves the bytes under the same name that was checked; a write failure is
						// only logged, and playVoice then returns early if no file exists.
						File savefilePath = new File(BaseApplication.VOICE_PATH,file);
						try {
							FileOutputStream oStream = new FileOutputStream(savefilePath);
							oStream.write(arg2);
							oStream.flush();
							oStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("resTra erroe", e.toString());
						}
						proBar.setVisibility(View.GONE);
						playVoice(BaseApplication.VOICE_PATH + "/" + file);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Log.v("resTra error", "" + arg0);
						// Failure only hides the progress bar; nothing plays.
						proBar.setVisibility(View.GONE);
					}

				});
	}
}
