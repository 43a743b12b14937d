/*
 * Listener list built for the common single-listener case. The first listener goes in a field, and
 * later ones go in a list created on demand. Null and already-present listeners are ignored.
 * iterateOver visits the field first, then the list in insertion order.
 */
package com.ti.ccstudio.grace.databinding;

import java.util.ArrayList;

public class ChangeListeners<T> {

	public interface IVisitor<T>
	{
		void visit(T element);
	}

	private T handler;
	private ArrayList<T> handlers;

	private boolean hasListener(T listener)
	{
		// The field is compared by identity, but the list uses equals through contains.
		if ((handler == listener) || ((handlers != null) && handlers.contains(listener)))
		{
			return true;
		}
		return false;
	}

	public void addChangeListener(T m)
	{
		if ((m == null) || hasListener(m))
		{
			return;
		}

		if (handler == null)
		{
			handler = m;
			return;
		}

		if (handlers == null)
		{
			handlers = new ArrayList<T>(5);
		}

		handlers.add(m);
	}
	public void removeChangeListener(T m)
	{
		if (m != null)
		{
			if (handler == m)
			{
				// Emptying the field does not move a list entry into it; the next add fills the
				// field again, so visiting order can differ from registration order.
				handler = null;
			}
			else if (handlers != null)
			{
				handlers.remove(m);
			}
		}

	}
	public void iterateOver(IVisitor<T> v)
	{
		if (handler != null)
		{
			v.visit(handler);
		}
		if (handlers != null)
		{
			for (T item : handlers)
			{
				v.visit(item);
			}
		}
	}
	public int listenerCount()
	{
		int count = 0;
		if (handler != null)
		{
			++count;
		}
		if (handlers != null)
		{
			count += handlers.size();
		}
		return count;
	}
}
