package com.velvolix.casting.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Get code" button with a count-down. setStart(true) disables it and shows the seconds left
 * followed by the after-text, once a second; when the time is up, or on setStart(false), it shows
 * the before-text and is enabled again.
 */
public class TimeButton extends Button {
	private long mLenght = 60 * 1000;
	private String mTextBefore = "获取验证码";
	private String mTextAfter = "秒后重新获取";
	private long mLeft;// 剩余毫秒
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called from the activity's onCreate; the count-down is not kept across re-creation, so the
	 * button starts with its before-text.
	 */
	public void onCreate(Bundle savedInstanceState) {
		setText(mTextBefore);
	}

	public TimeButton setTextAfter(String text) {
		mTextAfter = text;
		return this;
	}

	public TimeButton setTextBefore(String text) {
		mTextBefore = text;
		return this;
	}

	/** 倒计时时长(毫秒) */
	public TimeButton setLenght(long lenght) {
		mLenght = lenght;
		return this;
	}

	public void setStart(boolean start) {
		mHandler.removeCallbacks(mTick);
		if (start) {
			mLeft = mLenght;
			setEnabled(false);
			tick();
		} else {
			mLeft = 0;
			setText(mTextBefore);
			setEnabled(true);
		}
	}

	private void tick() {
		if (mLeft <= 0) {
			setStart(false);
			return;
		}
		setText((mLeft + 999) / 1000 + mTextAfter);
		mLeft -= 1000;
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
