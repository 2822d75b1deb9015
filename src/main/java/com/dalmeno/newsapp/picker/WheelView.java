/*
 * Draws a vertical list of up to seven rows, with the selected row between two divider lines, and
 * scrolls it by touch. totalScrollY is the pixel offset from initPosition, so the centre row is
 * initPosition plus the rounded totalScrollY / itemHeight. A drag moves totalScrollY directly; a
 * fling starts an InertiaTimerTask, and the main-thread handler redraws on message 1000 and
 * settles on 2000. settle snaps to the nearest row, updates selectedItem and tells the listener.
 */
package com.dalmeno.newsapp.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮：竖直滚动的一列文字，中间一行为选中项。甩动后由 InertiaTimerTask 减速，停下时对齐到最近的一项。
 */
public class WheelView extends View {
	/**
	 * Odd, so one row sits at the centre with three on each side; it also fixes the view's height
	 * in onMeasure.
	 */
	private static final int VISIBLE_ITEMS = 7;

	private WheelAdapter adapter;
	private OnItemSelectedListener onItemSelectedListener;
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintDivider = new Paint();
	private float itemHeight;
	private float totalScrollY;
	private int initPosition;
	private int selectedItem;
	private boolean isLoop = false;

	// 所有滚轮共用一个线程跑惯性滚动
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> future;
	private final GestureDetector gestureDetector;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				invalidate();
			} else if (msg.what == 2000) {
				settle();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		paintOuter.setColor(Color.GRAY);
		paintCenter.setColor(Color.BLACK);
		paintDivider.setColor(Color.LTGRAY);
		paintOuter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setTextAlign(Paint.Align.CENTER);
		setTextSize(18);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				cancelFuture();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous finger position minus the current one, so dragging up
				// increases totalScrollY and brings later items to the centre; clamp stops at the
				// first and last item.
				setTotalScrollY(clamp(totalScrollY + distanceY));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				cancelFuture();
				// Runs the task every 5 ms from now until it is cancelled; while future is
				// non-null, onTouchEvent does not settle on finger-up.
				future = executor.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(0);
	}

	public void setCurrentItem(int index) {
		cancelFuture();
		// Makes index the new origin: totalScrollY restarts at 0 and all offsets count from this
		// item.
		initPosition = index;
		selectedItem = index;
		totalScrollY = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return selectedItem;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setTextSize(float sp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
		paintOuter.setTextSize(px);
		paintCenter.setTextSize(px);
		// Example: 18 sp where 1 sp is 2 px gives 36 px text and 72 px rows, which through
		// onMeasure makes the view 504 px tall.
		itemHeight = px * 2;
		requestLayout();
	}

	public void setTextColorCenter(int color) {
		paintCenter.setColor(color);
	}

	public void setDividerColor(int color) {
		paintDivider.setColor(color);
	}

	public void cancelFuture() {
		if (future != null && !future.isCancelled()) {
			future.cancel(true);
			future = null;
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public float getTotalScrollY() {
		return totalScrollY;
	}

	public void setTotalScrollY(float totalScrollY) {
		this.totalScrollY = totalScrollY;
	}

	public boolean isLoop() {
		return isLoop;
	}

	public float getItemHeight() {
		return itemHeight;
	}

	public int getInitPosition() {
		return initPosition;
	}

	public int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float clamp(float scrollY) {
		// Example: with 5 items, initPosition 1 and itemHeight 40, the range is -40 to 120, which
		// is item 0 up to item 4.
		float top = -initPosition * itemHeight;
		float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
		return Math.max(top, Math.min(bottom, scrollY));
	}

	private int positionAt(float scrollY) {
		// Example: initPosition 0, itemHeight 40 and scrollY 70 give 0 + round(1.75) = 2; the
		// result is then held between 0 and count minus 1.
		int position = initPosition + Math.round(scrollY / itemHeight);
		return Math.max(0, Math.min(getItemsCount() - 1, position));
	}

	// 对齐到最近的一项并通知选中
	private void settle() {
		if (getItemsCount() == 0) {
			return;
		}
		selectedItem = positionAt(totalScrollY);
		totalScrollY = (selectedItem - initPosition) * itemHeight;
		invalidate();
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(selectedItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		// A drag with no fling settles here; after a fling, future is non-null, so finger-up
		// leaves settling to message 2000 on the handler.
		if (event.getAction() == MotionEvent.ACTION_UP && future == null) {
			settle();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (itemHeight * VISIBLE_ITEMS));
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelFuture();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		int center = initPosition + Math.round(totalScrollY / itemHeight);
		// offset is how far the scroll is past the centre row: totalScrollY 70 with itemHeight 40
		// gives centre row 2 and offset -10, so each row is drawn 10 px below its resting place.
		float offset = totalScrollY - (center - initPosition) * itemHeight;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = center + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight - offset;
			// A row is highlighted while its centre lies within half a row of the middle, so the
			// highlight changes as rows cross the dividers.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? paintCenter : paintOuter;
			canvas.drawText(textOf(adapter.getItem(index)), x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
	}

	private static String textOf(Object item) {
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return item == null ? "" : item.toString();
	}
}
