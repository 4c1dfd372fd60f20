package com.elrabex.wheel;

/**
 * The numbers min to max as two-digit text.
 */
public class NumericWheelAdapter1 {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter1(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return String.format("%02d", minValue + index);
	}
}
