/*
 * Draws the seek bar, then a bubble bitmap at the top of the view centred on the thumb, with the
 * progress percentage written on it in white at a third of the bitmap's height.
 */
package com.elrabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.elrabex.trispecii.R;

/**
 * SeekBar that draws its progress as "N%" on popwindow_bg1 above the thumb.
 */
public class NumberSeekBar extends SeekBar {
	private Bitmap mBg;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.popwindow_bg1);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mBg.getHeight() / 3f);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 滑块中心
		float x = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress() / (float) getMax();
		canvas.drawBitmap(mBg, x - mBg.getWidth() / 2f, 0, null);
		canvas.drawText(getProgress() + "%", x, mBg.getHeight() / 2f, mPaint);
	}
}
