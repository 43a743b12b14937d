/*
 * Holds model-change listeners and acts as its own visitor over the inherited iteration, so that
 * notifying calls updateWidgetFromObjectModel on each registered listener.
 */
package com.ti.ccstudio.grace.databinding;

public class ModelChangeListeners extends ChangeListeners<IModelChangedListener> implements ChangeListeners.IVisitor<IModelChangedListener> {

    // ---------------------------------------------------------------- //

    /**
     * Causes all listeners to be executed.
     */
    public void notifyChangeListeners() {
        iterateOver(this);
    }

    // ---------------------------------------------------------------- //

    public void visit(IModelChangedListener listener) {
        listener.updateWidgetFromObjectModel();
    }

}
