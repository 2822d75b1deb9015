/*
 * Drives a WheelView fling as a timer task that runs repeatedly. Each run moves the wheel's total
 * scroll by a hundredth of the current velocity, slows that velocity by 20 toward zero and asks
 * the handler to redraw. Once the speed is 20 or less, the task cancels further runs and sends the
 * settle message instead.
 */
package com.dalmeno.newsapp.picker;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
	private float mCurrentVelocityY;
	private final float mFirstVelocityY;
	private final WheelView mWheelView;

	public InertiaTimerTask(WheelView wheelView, float velocityY) {
		super();
		this.mWheelView = wheelView;
		this.mFirstVelocityY = velocityY;
		// MAX_VALUE marks the first run, when the starting velocity is clamped to ±2000. For
		// example, 3500 becomes 2000, which moves the wheel 20 pixels per run.
		mCurrentVelocityY = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		if (mCurrentVelocityY == Integer.MAX_VALUE) {
			if (Math.abs(mFirstVelocityY) > 2000f) {
				if (mFirstVelocityY > 0.0F)
					mCurrentVelocityY = 2000f;
				else {
					mCurrentVelocityY = -2000f;
				}
			} else {
				mCurrentVelocityY = mFirstVelocityY;
			}
		}
		if ((Math.abs(mCurrentVelocityY) >= 0.0F)
				&& (Math.abs(mCurrentVelocityY) <= 20.0F)) {
			this.mWheelView.cancelFuture();
			// 2000: 平滑滚动到选中项
			this.mWheelView.getHandler().sendEmptyMessage(2000);
			return;
		}

		int i = (int) (this.mCurrentVelocityY / 100.0F);

		this.mWheelView.setTotalScrollY(this.mWheelView.getTotalScrollY() - i);

		// 非循环模式下限制滚动范围
		if (!this.mWheelView.isLoop()) {
			float itemHeight = this.mWheelView.getItemHeight();
			float top = (-this.mWheelView.getInitPosition()) * itemHeight;
			float bottom = (this.mWheelView.getItemsCount() - 1 - this.mWheelView
					.getInitPosition()) * itemHeight;
			// In non-loop mode, reaching an end clamps the scroll there and sets a velocity of
			// ±40. That truncates to a zero step, so the next runs only decay it until the settle
			// message fires.
			if (this.mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
				top = this.mWheelView.getTotalScrollY() + i;
			} else if (this.mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
				bottom = this.mWheelView.getTotalScrollY() + i;
			}
			// 快速滚到顶部
			if (this.mWheelView.getTotalScrollY() <= top) {
				this.mCurrentVelocityY = 40f;
				this.mWheelView.setTotalScrollY((int) top);
			}
			// 快速滚到底部
			else if (this.mWheelView.getTotalScrollY() >= bottom) {
				this.mWheelView.setTotalScrollY((int) bottom);
				this.mCurrentVelocityY = -40f;
			}
		}
		if (mCurrentVelocityY < 0.0F)
			this.mCurrentVelocityY = (this.mCurrentVelocityY + 20.0F);
		else {
			this.mCurrentVelocityY = (this.mCurrentVelocityY - 20.0F);
		}
		// 1000: 重绘滚轮
		this.mWheelView.getHandler().sendEmptyMessage(1000);
	}
}
