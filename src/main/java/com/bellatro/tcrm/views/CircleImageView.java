/*
 * Clips the ImageView's normal drawing to a circle centred in the padded content area, with the
 * shorter side as its diameter.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按 ImageView 的缩放方式绘制，只显示其中的内切圆部分
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClipPath.reset();
		// For 200x100 content with no padding, the circle is centred at (100, 50) with radius 50,
		// so the left and right parts of the image are cut off.
		mClipPath.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// restore removes the clip so that later drawing on the same canvas is not clipped.
		canvas.restore();
	}
}
