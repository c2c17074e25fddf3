/*
 * Draws a ring progress indicator: a full circle in the background colour, then a gradient arc
 * over it whose sweep is mPercent of 360 degrees. Colours, stroke width, start angle and percent
 * come from XML attributes with defaults. onSizeChanged fits the ring's box and gradient to the
 * view, and setPercent redraws it.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bellatro.tcrm.R;

/**
 * 环形进度：灰色圆环上按 percent（0-100）画一段渐变色圆弧，从 startAngle（度，0 为正上方，顺时针）开始。
 * setPercent is the property an ObjectAnimator named "percent" animates.
 */
public class ColorfulRingProgressView extends View {

	private float mPercent;
	private float mStrokeWidth;
	private int mBgColor;
	private int mFgColorStart;
	private int mFgColorEnd;
	private float mStartAngle;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private LinearGradient mShader;

	public ColorfulRingProgressView(Context context) {
		this(context, null);
	}

	public ColorfulRingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default stroke is 21 dp, converted to pixels for this screen's density.
		float defaultStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorfulRingProgressView);
		try {
			mBgColor = a.getColor(R.styleable.ColorfulRingProgressView_bgColor, 0xffe1e1e1);
			mFgColorStart = a.getColor(R.styleable.ColorfulRingProgressView_fgColorStart, 0xffffe400);
			mFgColorEnd = a.getColor(R.styleable.ColorfulRingProgressView_fgColorEnd, 0xffff4800);
			mPercent = a.getFloat(R.styleable.ColorfulRingProgressView_percent, 75);
			// Canvas angle 0 is at the 3 o'clock position, so adding 270 turns a start angle of 0
			// into the top of the ring.
			mStartAngle = a.getFloat(R.styleable.ColorfulRingProgressView_startAngle, 0) + 270;
			mStrokeWidth = a.getDimension(R.styleable.ColorfulRingProgressView_strokeWidth, defaultStroke);
		} finally {
			a.recycle();
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float half = mStrokeWidth / 2;
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The box is inset by half the stroke because a stroke is centred on its path; without the
		// inset the ring's outer edge would be clipped at the view's bounds.
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		// The gradient runs vertically, from the start colour at the ring's top to the end colour
		// at its bottom.
		mShader = new LinearGradient(mOval.left, mOval.top, mOval.left, mOval.bottom, mFgColorStart, mFgColorEnd,
				Shader.TileMode.MIRROR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shader is cleared first so the background ring is drawn in its plain colour and not
		// with the gradient set by the previous frame.
		mPaint.setShader(null);
		mPaint.setColor(mBgColor);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setShader(mShader);
		// 3.6 degrees per percent, so 75 gives a 270 degree sweep.
		canvas.drawArc(mOval, mStartAngle, mPercent * 3.6f, false, mPaint);
	}

	public float getPercent() {
		return mPercent;
	}

	public void setPercent(float percent) {
		mPercent = percent;
		invalidate();
	}
}
