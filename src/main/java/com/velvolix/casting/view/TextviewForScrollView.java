package com.velvolix.casting.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Comment text inside a scrolling list. With a link movement method set, only a touch on a link
 * (or on a view with a click listener) is taken; any other touch goes on to the row and the
 * enclosing ScrollView instead of scrolling the text.
 */
public class TextviewForScrollView extends TextView {

	public TextviewForScrollView(Context context) {
		super(context);
	}

	public TextviewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Layout layout = getLayout();
		if (getText() instanceof Spanned && layout != null) {
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			if (((Spanned) getText()).getSpans(off, off, ClickableSpan.class).length > 0) {
				return super.onTouchEvent(event);
			}
		}
		return hasOnClickListeners() && super.onTouchEvent(event);
	}
}
