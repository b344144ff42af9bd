package com.velvolix.casting.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.velvolix.casting.activity.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice comment as AMR into BaseApplication.VOICE_PATH. While recording, the handler gets
 * a message every 100 ms whose obj is the Double peak amplitude since the previous one.
 */
public class VoiceRecorder {

	private final Handler handler;
	private MediaRecorder recorder;
	private boolean isRecording = false;
	private long startTime;
	private String voiceFileName;

	private final Runnable level = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				handler.sendMessage(handler.obtainMessage(0, Double.valueOf(recorder.getMaxAmplitude())));
				handler.postDelayed(this, 100);
			}
		}
	};

	public VoiceRecorder(Handler micImageHandler) {
		this.handler = micImageHandler;
	}

	public void startRecording() throws IOException {
		File dir = new File(getVoiceFilePath());
		dir.mkdirs();
		voiceFileName = "voice_" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(new File(dir, voiceFileName).getPath());
		recorder.prepare();
		recorder.start();
		isRecording = true;
		startTime = SystemClock.elapsedRealtime();
		handler.post(level);
	}

	/**
	 * Ends the recording and returns its length in whole seconds; 0 when nothing usable was
	 * recorded (the recorder refuses to stop right after starting).
	 */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		isRecording = false;
		handler.removeCallbacks(level);
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			L.e("VoiceRecorder: stop failed " + e);
			new File(getVoiceFilePath(), voiceFileName).delete();
			seconds = 0;
		}
		recorder.release();
		recorder = null;
		return seconds;
	}

	public boolean isPlay() {
		return isRecording;
	}

	/** The folder the recordings are written to. */
	public String getVoiceFilePath() {
		return BaseApplication.VOICE_PATH;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}
}
