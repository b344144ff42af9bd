package com.velvolix.casting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to a rounded rectangle. Until setRectAdius is called the
 * clip is a circle; a radius larger than half the view is drawn as a circle too.
 */
public class RoundImageView extends ImageView {
	private float mRadius = -1;// <0: 圆形
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置圆角半径(像素)
	 */
	public void setRectAdius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float half = Math.min(w, h) / 2f;
		float r = (mRadius < 0 || mRadius > half) ? half : mRadius;
		mPath.reset();
		mRect.set(0, 0, w, h);
		mPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
