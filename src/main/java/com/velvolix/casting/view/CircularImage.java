package com.velvolix.casting.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar of the comment rows: a RoundImageView that keeps its default circular clip.
 */
public class CircularImage extends RoundImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
