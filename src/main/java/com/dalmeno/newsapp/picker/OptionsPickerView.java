/*
 * Builds the whole picker in code inside a Dialog: a bar with cancel, title and confirm, then two
 * equal-width WheelViews styled from the builder. setPicker loads the first wheel and keeps the
 * inner lists, so each settled selection on wheel1 swaps wheel2's adapter to the matching list.
 * Callers build, call setPicker, then show; confirm reports both positions and closes the dialog.
 */
package com.dalmeno.newsapp.picker;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom dialog with two linked wheels: picking an item of the first wheel fills the second with
 * that item's list. Confirm hands both positions to the OnOptionsSelectListener.
 */
public class OptionsPickerView {
	private final Dialog dialog;
	private final WheelView wheel1;
	private final WheelView wheel2;
	/**
	 * Parallel to wheel1's items: entry i is the list wheel2 shows when wheel1 settles on item i,
	 * for example the cities of province i.
	 */
	private List<? extends List<?>> options2Items;

	OptionsPickerView(final OptionsPickerBuilder builder) {
		dialog = new Dialog(builder.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(builder.context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		RelativeLayout bar = new RelativeLayout(builder.context);
		Button cancel = new Button(builder.context);
		cancel.setText("取消");
		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(cancel, left);
		TextView title = new TextView(builder.context);
		title.setText(builder.titleText);
		RelativeLayout.LayoutParams middle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		middle.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, middle);
		final Button confirm = new Button(builder.context);
		confirm.setText("确定");
		RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(confirm, right);
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(builder.context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheel1 = newWheel(builder);
		wheel2 = newWheel(builder);
		// Width 0 with weight 1 on each wheel splits the row evenly between them.
		wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(wheels);

		wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// The index check stops a first list longer than options2Items from throwing;
				// wheel2 then keeps its current list. Replacing the adapter also resets wheel2 to
				// item 0.
				if (options2Items != null && index < options2Items.size()) {
					wheel2.setAdapter(new ListWheelAdapter(options2Items.get(index)));
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions are indexes into the lists given to setPicker, and the confirm button
				// is passed as the view.
				builder.optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), confirm);
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// Anchors the dialog to the bottom of the screen at full width.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private static WheelView newWheel(OptionsPickerBuilder builder) {
		WheelView wheel = new WheelView(builder.context);
		wheel.setTextSize(builder.contentTextSize);
		wheel.setTextColorCenter(builder.textColorCenter);
		wheel.setDividerColor(builder.dividerColor);
		return wheel;
	}

	public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
		this.options2Items = options2Items;
		wheel1.setAdapter(new ListWheelAdapter(options1Items));
		// Setting wheel1's adapter doesn't fire its listener, so wheel2 is filled here from the
		// first inner list; with null or empty options2Items, wheel2 keeps whatever adapter it
		// had.
		if (options2Items != null && !options2Items.isEmpty()) {
			wheel2.setAdapter(new ListWheelAdapter(options2Items.get(0)));
		}
	}

	public void show() {
		dialog.show();
	}

	private static class ListWheelAdapter implements WheelAdapter<Object> {
		private final List<?> items;

		ListWheelAdapter(List<?> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int index) {
			// No bounds check is made here; WheelView only asks for indexes below getItemsCount.
			return items.get(index);
		}

		@Override
		public int indexOf(Object o) {
			return items.indexOf(o);
		}
	}
}
