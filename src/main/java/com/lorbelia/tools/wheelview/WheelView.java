package com.lorbelia.tools.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorbelia.tools.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. The selected item sits in the middle row between two
 * lines; dragging moves the items with the finger and releasing snaps to the nearest item.
 */
public class WheelView extends View {
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int visibleItems = 5;
	private int currentItem;
	/** Scroll position in items: the item at the middle row, fractional while dragging. */
	private float pos;
	private float lastY;
	private boolean scrolling;
	private List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter (a month with fewer days) keeps the selection on its last item.
		setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	/** Out of range indexes wrap round on a cyclic wheel and are clamped otherwise. */
	public void setCurrentItem(int index) {
		setPos(index);
		pos = currentItem;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void setPos(float p) {
		int count = adapter.getItemsCount();
		if (!cyclic) {
			p = Math.max(0, Math.min(count - 1, p));
		}
		pos = p;
		currentItem = (Math.round(p) % count + count) % count;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = adapter == null ? 0 : (int) paint.measureText(adapter.getItemText(0)) + itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) visibleItems;
		float cy = getHeight() / 2f;
		paint.setColor(0xffc0c0c0);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int first = (int) Math.floor(pos) - visibleItems / 2 - 1;
		for (int i = first; i <= first + visibleItems + 2; i++) {
			int index = cyclic ? (i % count + count) % count : i;
			float dist = Math.abs(i - pos);
			if (index < 0 || index >= count || dist > visibleItems / 2f + 0.5f) {
				continue;
			}
			// The middle item is dark; the others fade towards the edges.
			paint.setColor(dist < 0.5f ? 0xff333333 : 0xff999999);
			paint.setAlpha((int) (255 * (1 - dist / (visibleItems / 2f + 1))));
			float y = cy + (i - pos) * h - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingStarted(this);
				}
			}
			// Dragging down by one row brings the previous item to the middle.
			setPos(pos - (event.getY() - lastY) * visibleItems / getHeight());
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				setCurrentItem(currentItem);
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
