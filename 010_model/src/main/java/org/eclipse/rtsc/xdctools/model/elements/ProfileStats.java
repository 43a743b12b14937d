package org.eclipse.rtsc.xdctools.model.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Timing statistics of one named activity: number of samples and their mean, minimum and maximum
 * times in nanoseconds. A sample is the time between {@link #start()} and {@link #stop()}, or a time
 * given to {@link #add(long)}. Each new sample fires a "stats" property change.
 */
public class ProfileStats {

	private final String name;
	private int count = 0;
	private long total = 0;
	private long min = 0;
	private long max = 0;
	private long started = -1;
	private final PropertyChangeSupport bean = new PropertyChangeSupport(this);

	public ProfileStats(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized void start() {
		started = System.nanoTime();
	}

	/** Ends the sample begun by {@link #start()}; without a start it does nothing. */
	public void stop() {
		long time;
		synchronized (this) {
			if (started < 0) {
				return;
			}
			time = System.nanoTime() - started;
			started = -1;
		}
		add(time);
	}

	/** Adds a sample of the given time in nanoseconds. */
	public void add(long time) {
		synchronized (this) {
			if (count == 0 || time < min) {
				min = time;
			}
			if (count == 0 || time > max) {
				max = time;
			}
			count++;
			total += time;
		}
		bean.firePropertyChange("stats", null, this);
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized Long getMeanTime() {
		return Long.valueOf(count == 0 ? 0 : total / count);
	}

	public synchronized Long getMinTime() {
		return Long.valueOf(min);
	}

	public synchronized Long getMaxTime() {
		return Long.valueOf(max);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		bean.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}
}
