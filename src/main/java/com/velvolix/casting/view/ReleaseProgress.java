package com.velvolix.casting.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Publish progress bar: a ProgressView whose length is a fraction of the whole (transcoding first,
 * then the upload fills the rest) instead of a running time.
 */
public class ReleaseProgress extends ProgressView {

	public enum State {
		START, PAUSE
	}

	private float mPercent;

	public ReleaseProgress(Context context) {
		super(context);
	}

	public ReleaseProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentState(State state) {
		setCurrentState(state == State.START ? ProgressView.State.START : ProgressView.State.PAUSE);
	}

	/** 转码进度 0~1 */
	public void setCurrentPercent(float percent) {
		mPercent = percent;
		invalidate();
	}

	/** 上传进度 upload(0~1) 接在转码所占的 coding(0~1) 之后 */
	public void setCurrentPercent2(float upload, float coding) {
		setCurrentPercent(coding + upload * (1 - coding));
	}

	public void init_view() {
		mPercent = 0;
		setViewInit();
	}

	@Override
	protected float getCurrentTime() {
		return mPercent * getTotalTime();
	}
}
