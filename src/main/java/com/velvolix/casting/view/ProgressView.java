/*
 * Draws recording progress as a bar scaled so that the view's width stands for the total time.
 * Part end times added by putProgressList are kept in order. While the state is START, the drawn
 * length grows from the last end by the uptime passed since START, and onDraw re-posts itself
 * every 30 ms to animate it. A part marked by delPart is drawn in red until removeDelPart drops
 * the last end and clears the mark.
 */
package com.velvolix.casting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.velvolix.casting.data.PartVideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording progress bar. The bar is the view's width for the total time; putProgressList records
 * the end of each recorded part (cumulative ms), and while the state is START the bar grows from
 * the last recorded end with the time passed since START (uptime, the clock of its redraws).
 */
public class ProgressView extends View {

	public enum State {
		START, PAUSE
	}

	private final Paint mPaint = new Paint();
	private final List<Integer> mList = new ArrayList<Integer>();// 每段结束时间(累计毫秒)
	private int mTotalTime;
	private State mState = State.PAUSE;
	private long mStartTime;
	/**
	 * -1 means no part is marked; onDraw and removeDelPart both test mDelEnd >= 0.
	 */
	private long mDelStart = -1, mDelEnd = -1;// 待删除的一段

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalTime(int totalTime) {
		mTotalTime = totalTime;
		invalidate();
	}

	protected int getTotalTime() {
		return mTotalTime;
	}

	public void setCurrentState(State state) {
		// The start time is taken only on a change into START, so a repeated START call does not
		// restart the running part.
		if (state == State.START && mState != State.START) {
			mStartTime = SystemClock.uptimeMillis();
		}
		mState = state;
		invalidate();
	}

	public void putProgressList(int time) {
		mList.add(time);
		invalidate();
	}

	/** 标记要删除的一段(红色显示) */
	public void delPart(PartVideoData part) {
		mDelStart = part.getStartTime();
		mDelEnd = part.getEndTime();
		invalidate();
	}

	/** 删除最后一段 */
	public void removeDelPart() {
		// Drops the newest end only while a part is marked; the mark is cleared in either case.
		if (mDelEnd >= 0 && mList.size() > 0) {
			mList.remove(mList.size() - 1);
		}
		mDelStart = mDelEnd = -1;
		invalidate();
	}

	public void setViewInit() {
		mList.clear();
		mDelStart = mDelEnd = -1;
		mState = State.PAUSE;
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}

	/** 已录制部分的末端位置 */
	public float getPadLeft() {
		return toLen(mList.size() == 0 ? 0 : mList.get(mList.size() - 1));
	}

	/** 当前进度条长度 */
	public float getNowLen() {
		return toLen(getCurrentTime());
	}

	/**
	 * Protected so ReleaseProgress can return a fraction of the total instead of a running time;
	 * with START and an empty list the time counts up from 0.
	 */
	protected float getCurrentTime() {
		float t = mList.size() == 0 ? 0 : mList.get(mList.size() - 1);
		if (mState == State.START) {
			t += SystemClock.uptimeMillis() - mStartTime;
		}
		return t;
	}

	private float toLen(float time) {
		// Falls back to the screen width before layout. For example, a total of 10000 ms, a width
		// of 1080 and a time of 2500 give 270 px. A total of zero or less gives 0 instead of
		// dividing by it.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		if (mTotalTime <= 0) {
			return 0;
		}
		return time * w / mTotalTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		mPaint.setColor(0xFFFFC000);
		canvas.drawRect(0, 0, getNowLen(), h, mPaint);
		if (mDelEnd >= 0) {
			mPaint.setColor(Color.RED);
			canvas.drawRect(toLen(mDelStart), 0, toLen(mDelEnd), h, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		for (int i = 0; i < mList.size(); i++) {
			float x = toLen(mList.get(i));
			// Each white marker is 2 px wide and ends at its part's end.
			canvas.drawRect(x - 2, 0, x, h, mPaint);
		}
		if (mState == State.START) {
			postInvalidateDelayed(30);
		}
	}
}
