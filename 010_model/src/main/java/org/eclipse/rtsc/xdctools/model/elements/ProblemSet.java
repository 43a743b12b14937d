package org.eclipse.rtsc.xdctools.model.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The problems of a model. Adding or removing a problem fires an indexed "problems" change (old
 * problem removed, new problem added); {@link #clear()} fires a plain "problems" change.
 */
public class ProblemSet {

	public static final String PROP_PROBLEMS = "problems";

	private final List<Problem> problems = new ArrayList<Problem>();
	private final PropertyChangeSupport bean = new PropertyChangeSupport(this);

	public void add(Problem problem) {
		int index;
		synchronized (problems) {
			problems.add(problem);
			index = problems.size() - 1;
		}
		bean.fireIndexedPropertyChange(PROP_PROBLEMS, index, null, problem);
	}

	public void remove(Problem problem) {
		int index;
		synchronized (problems) {
			index = problems.indexOf(problem);
			if (index < 0) {
				return;
			}
			problems.remove(index);
		}
		bean.fireIndexedPropertyChange(PROP_PROBLEMS, index, problem, null);
	}

	public void clear() {
		synchronized (problems) {
			problems.clear();
		}
		bean.firePropertyChange(PROP_PROBLEMS, null, null);
	}

	public Problem[] getProblems() {
		synchronized (problems) {
			return problems.toArray(new Problem[problems.size()]);
		}
	}

	/** The problems about this object: those whose object id is the object's id. */
	public Problem[] getProblems(ModelObject mo) {
		List<Problem> list = new ArrayList<Problem>();
		String id = mo.getId();
		for (Problem p : getProblems()) {
			if (id != null && id.equals(p.getObjectId())) {
				list.add(p);
			}
		}
		return list.toArray(new Problem[list.size()]);
	}

	/** Removes the problems about this object. */
	public void clearProblems(ModelObject mo) {
		for (Problem p : getProblems(mo)) {
			remove(p);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		bean.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}
}
