/*
 * Base for variables that keep their own change listeners through ModelChangeListeners; dispose
 * does nothing and the variable is never stale.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.ModelChangeListeners;

public class AbstractVariable<T extends IBind> extends ModelChangeListeners implements IBind {
    @Override
    public void dispose() {
    }

    @Override
    public boolean isStale() {
        return false;
    }
}
