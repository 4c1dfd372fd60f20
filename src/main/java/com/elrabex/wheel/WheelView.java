/*
 * Keeps currentItem and a running drag offset dragY. onTouchEvent grows dragY while a finger moves
 * and folds it into currentItem on release, and onDraw shifts the rows by the part of dragY not
 * yet folded in. wrap maps any index into the adapter's range, and without an adapter touches and
 * drawing do nothing.
 */
package com.elrabex.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑轮: draws the visible items with the current one in the middle. A vertical drag moves the
 * items; on release the wheel settles on the nearest item and reports its index. setCurrentItem
 * moves the wheel without reporting.
 */
public class WheelView extends View {
	public int TEXT_SIZE = 30;
	private NumericWheelAdapter1 adapter;
	private boolean isCyclic = false;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isDisabled = false;
	private float dragY; // 按下后滑动的距离
	private float lastY;
	private onSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface onSelectListener {
		void onSelect(int index);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter1 adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	public void disableWheel(boolean disable) {
		isDisabled = disable;
	}

	/**
	 * At least 1, so the divisions by it in onTouchEvent and onDraw never divide by zero before
	 * layout gives the view a height.
	 */
	private int itemHeight() {
		return Math.max(1, getHeight() / visibleItems);
	}

	// 循环时回绕，否则限制在首尾之间; -1 when a non-cyclic index is out of range
	private int wrap(int index, boolean clamp) {
		int count = adapter.getItemsCount();
		if (isCyclic)
			return ((index % count) + count) % count;
		if (index >= 0 && index < count)
			return index;
		return clamp ? Math.max(0, Math.min(count - 1, index)) : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDisabled || adapter == null)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragY = 0;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// MOVE and UP both add the distance since the last event, so movement between the last
			// move and the release still counts.
			dragY += event.getY() - lastY;
			lastY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Dragging down brings the items above into the middle.
				currentItem = wrap(currentItem - Math.round(dragY / itemHeight()), true);
				dragY = 0;
				if (listener != null)
					listener.onSelect(currentItem);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int h = itemHeight();
		int shift = Math.round(dragY / h);
		// rest is the drag left over after whole rows, so rows slide smoothly between index steps.
		float rest = dragY - shift * h;
		paint.setTextSize(TEXT_SIZE);
		// With five visible items i runs from -3 to 3, one extra row on each side so rows sliding
		// in at the edges are drawn.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = wrap(currentItem - shift + i, false);
			if (index < 0)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					getHeight() / 2f + i * h + rest + TEXT_SIZE / 3f, paint);
		}
	}
}
