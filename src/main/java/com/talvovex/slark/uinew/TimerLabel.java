/*
 * Counts a number of seconds down in wall-clock time and shows them as days, hours, minutes and
 * seconds between a prefix and a suffix. reset() sets the start value and the time reference, and
 * act() subtracts the real time that passed since the last tick. When countUp is set, the text
 * shows total minus remaining instead. The text is rebuilt only when the whole-second value
 * changes, and the finish listener runs on the tick that reaches zero. Setters for mode, compact,
 * countUp and total do not redraw; they take effect at the next rebuild.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.common.Game;

import java.util.concurrent.TimeUnit;

public class TimerLabel extends Label {

	/** Display mode **/
	public enum DisplayMode {
		Normal, // Format: hours:minutes:seconds, zero-padded to two digits
		DayTime // Format: values followed by the localized day/hour/minute/second separators
	}

	/**
	 * 86400, 3600 and 60 seconds, used to split the value into fields.
	 */
	private static final long secondsPerDay = TimeUnit.DAYS.toSeconds(1);
	private static final long secondsPerHour = TimeUnit.HOURS.toSeconds(1);
	private static final long secondsPerMinute = TimeUnit.MINUTES.toSeconds(1);

	private String prefix;
	private String suffix;
	private double remaining;
	private double total;
	private double lastRemaining;
	private long lastTimeMillis;
	private Runnable finishListener;
	private boolean countUp;
	private DisplayMode displayMode;
	private boolean compact;
	/**
	 * When true, invalidateHierarchy stops at this label.
	 */
	private boolean fixedSize;

	private StringBuilder builder;

	public TimerLabel(String prefix, String suffix, boolean small) {
		this(prefix, suffix, small, false);
	}

	public TimerLabel(String prefix, String suffix) {
		this(prefix, suffix, false);
	}

	public TimerLabel(String prefix) {
		this(prefix, null);
	}

	public TimerLabel(String prefix, String suffix, boolean small, boolean large) {
		// small and large gives tiny, small alone gives small, large alone gives large, and
		// neither gives normal.
		super(prefix, small ? (large ? Game.uiController.labelStyleTiny : Game.uiController.labelStyleSmall)
				: (large ? Game.uiController.labelStyleLarge : Game.uiController.labelStyleNormal));

		// Default setting
		setAffixes(prefix, suffix);
		finishListener = null;
		countUp = false;
		displayMode = DisplayMode.DayTime;
		compact = false;
		fixedSize = false;
		builder = new StringBuilder();
		// Draws the first text with zero remaining.
		reset(0);

		// Style
		setColor(UiSkinFactory.COLOR_TAN);
	}

	private void updateText() {
		String hour_space, minute_space, second_space, day_space;
		boolean zerohead_hour, zerohead_minute, zerohead_second;

		long reduced_remaining = 0;
		if (!countUp) {
			reduced_remaining = (long) remaining;
		} else {
			// Elapsed time. For example, total 90 and remaining 30.4 give 90 - 30 = 60, shown as
			// one minute.
			reduced_remaining = (long) total - (long) remaining;
		}

		// For example, 93784 seconds split into 1 day, 2 hours, 3 minutes and 4 seconds.
		long days = reduced_remaining / secondsPerDay;
		reduced_remaining -= days * secondsPerDay;

		long hours = reduced_remaining / secondsPerHour;
		reduced_remaining -= hours * secondsPerHour;

		long minutes = reduced_remaining / secondsPerMinute;
		reduced_remaining -= minutes * secondsPerMinute;

		long seconds = reduced_remaining;

		// Format
		switch (displayMode) {
		case DayTime:
			day_space = Game.tModel.day_space;
			hour_space = Game.tModel.hour_space;
			minute_space = Game.tModel.minute_space;
			second_space = Game.tModel.second_space;
			zerohead_hour = zerohead_minute = zerohead_second = false;
			break;
		case Normal:
			day_space = Game.tModel.day_space;
			hour_space = ":";
			minute_space = ":";
			second_space = "";
			// A single digit gets a leading zero, so 5 minutes shows as "05".
			zerohead_hour = (0 == hours / 10);
			zerohead_minute = (0 == minutes / 10);
			zerohead_second = (0 == seconds / 10);
			break;
		default:
			day_space = hour_space = minute_space = second_space = null;
			zerohead_hour = zerohead_minute = zerohead_second = false;
		}

		builder.setLength(0);

		if (null != prefix) builder.append(prefix);
		if (days > 0) builder.append(days).append(day_space);
		if (hours > 0) {
			if (zerohead_hour) builder.append("0");
			builder.append(hours).append(hour_space);
		} else {
			// A zero hour field shows as "00:" in Normal mode, unless compact drops it.
			if (!compact && displayMode == DisplayMode.Normal) builder.append("00:");
		}

		// With at least one day and compact set, only the day and hour fields are written.
		if (!(days > 0 && compact)) {
			if (minutes > 0) {
				if (zerohead_minute) builder.append("0");
				builder.append(minutes).append(minute_space);
			} else {
				if (displayMode == DisplayMode.Normal) builder.append("00:");
			}
		}

		if (!(days > 0 && compact)) {
			// Zero seconds are still written once the timer has finished; both branches then give
			// "00" in Normal or 0 plus the second separator in DayTime.
			if (seconds > 0 || remaining <= 0) {
				if (zerohead_second) builder.append("0");
				builder.append(seconds).append(second_space);
			} else {
				if (displayMode == DisplayMode.Normal) {
					builder.append("00");
				} else {
					builder.append(0).append(second_space);
				}
			}
		}

		if (null != suffix) builder.append(suffix);

		this.setText(builder);
	}

	public long getRemaining() {
		return (long) remaining;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// While the label is hidden, lastTimeMillis is not updated, so the first visible tick
		// subtracts the whole hidden period at once.
		if (remaining > 0 && ActorUtils.isShownInHierarchy(this)) {
			long currentTimeMillis = System.currentTimeMillis();
			// Milliseconds to fractional seconds; a 16 ms frame gives 0.016.
			double passedSeconds = (currentTimeMillis - lastTimeMillis) * 1.0 / TimeUnit.SECONDS.toMillis(1);
			lastTimeMillis = currentTimeMillis;

			double orgRemaining = remaining;
			lastRemaining = orgRemaining;

			remaining -= passedSeconds;

			// Redraws only when the whole-second part changes, for example going from 5.02 to
			// 4.99.
			if ((long) remaining != (long) orgRemaining) {
				updateText();
			}

			// Clamping to 0 fails the remaining > 0 check on later ticks, so the listener runs
			// once per countdown.
			if (remaining <= 0) {
				remaining = 0;
				if (finishListener != null) {
					finishListener.run();
				}
			}
		}
	}

	public void setAffixes(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public void reset(long seconds) {
		this.lastRemaining = this.remaining = seconds;
		// A fresh time reference keeps time from before the reset out of the first act() delta.
		this.lastTimeMillis = System.currentTimeMillis();
		updateText();
	}

	public void setCountUp(boolean countUp) {
		this.countUp = countUp;
	}

	public void setFixedSize(boolean fixedSize) {
		this.fixedSize = fixedSize;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public void setFinishListener(Runnable finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public void invalidateHierarchy() {
		// With a fixed size, text changes invalidate only this label and do not re-layout its
		// parents.
		if (fixedSize) {
			super.invalidate();
		} else {
			super.invalidateHierarchy();
		}
	}
}
