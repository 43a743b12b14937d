// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): a value binding with a cached value,
// a status and changed listeners.
package com.ti.backplane.bind;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * setValue stores and notifies synchronously on the caller's thread only when equals says the
 * value differs; setStatus notifies even for an unchanged status.
 */
public abstract class AbstractBindValue implements IBind {
    protected Object fCachedValue;
    private final AbstractBindFactory factory;
    private IStatus status;
    private final CopyOnWriteArrayList<IChangedListener> listeners = new CopyOnWriteArrayList<IChangedListener>();

    public AbstractBindValue(AbstractBindFactory factory) {
        this(factory, null);
    }

    public AbstractBindValue(AbstractBindFactory factory, Object initialValue) {
        this.factory = factory;
        this.fCachedValue = initialValue;
    }

    public Class<?> getType() {
        return fCachedValue == null ? Object.class : fCachedValue.getClass();
    }

    public Object getValue() {
        return fCachedValue;
    }

    public boolean isReadOnly() {
        return false;
    }

    /** Stores a new value; a changed value is reported through onValueChanged. */
    public void setValue(Object value, IFinished callback) {
        if (isReadOnly()) {
            if (callback != null) {
                callback.done(AbstractStatus.createErrorStatus("read-only binding"));
            }
            return;
        }
        Object oldValue = fCachedValue;
        if (!valuesEqual(oldValue, value)) {
            fCachedValue = value;
            onValueChanged(oldValue, value);
        }
        if (callback != null) {
            callback.done(null);
        }
    }

    protected boolean valuesEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    protected void onValueChanged(Object oldValue, Object newValue) {
        notifyChangedListeners();
    }

    protected void onFirstChangeListenerAdded() {
    }

    protected void onLastChangedListenerRemoved() {
    }

    protected void notifyChangedListeners() {
        for (IChangedListener l : listeners) {
            l.onChanged(this);
        }
    }

    public void addChangedListener(IChangedListener listener) {
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            onFirstChangeListenerAdded();
        }
    }

    public void removeChangedListener(IChangedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            onLastChangedListenerRemoved();
        }
    }

    public IStatus getStatus() {
        return status;
    }

    public void setStatus(IStatus status) {
        this.status = status;
        notifyChangedListeners();
    }

    /** The realm of the binding's backplane, or the common realm for bindings made without a factory. */
    protected IRealm getRealm() {
        return factory != null && factory.getBackplane() != null ? factory.getBackplane().getRealm() : Backplane.REALM;
    }
}
