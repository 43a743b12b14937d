package org.eclipse.rtsc.xdctools.model.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The timing statistics of a model, one {@link ProfileStats} per activity name, in the order the
 * names were first used. A new item fires an "items" property change.
 */
public class ProfileSet {

	private final Map<String, ProfileStats> items = new LinkedHashMap<String, ProfileStats>();
	private final PropertyChangeSupport bean = new PropertyChangeSupport(this);

	/** The statistics of this name, made on first use. */
	public ProfileStats getItem(String name) {
		ProfileStats item;
		synchronized (items) {
			item = items.get(name);
			if (item != null) {
				return item;
			}
			item = new ProfileStats(name);
			items.put(name, item);
		}
		bean.firePropertyChange("items", null, item);
		return item;
	}

	public ProfileStats[] getStats() {
		synchronized (items) {
			return items.values().toArray(new ProfileStats[items.size()]);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		bean.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}
}
