package com.lorbelia.tools.wheelview.adapter;

import android.content.Context;

/**
 * Items min..max: item i shows min + i, formatted with the optional format (such as "%02d") and
 * followed by the label. The context is not needed, because WheelView draws the text itself.
 */
public class NumericWheelAdapter {
	private int min, max;
	private String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItemText(int index) {
		int value = min + index;
		return (format == null ? Integer.toString(value) : String.format(format, value)) + label;
	}
}
