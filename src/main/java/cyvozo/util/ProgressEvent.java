/*
 * An immutable snapshot of a long task's progress: its current value and the maximum it counts
 * toward.
 */
package cyvozo.util;

/**
 * The progress of a long task: how far it is, out of its maximum
 */
public class ProgressEvent {
	private int value;
	private int maxValue;

	public ProgressEvent(int value, int maxValue) {
		this.value = value;
		this.maxValue = maxValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getValue() {
		return value;
	}
}
