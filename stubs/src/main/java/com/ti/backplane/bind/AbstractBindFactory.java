// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): makes the bindings of one backplane
// by key, once each, and releases them with it.
package com.ti.backplane.bind;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBindFactory {
    private IBackplane backplane;
    private final Map<String, IBind> binds = new HashMap<String, IBind>();

    public void init(IBackplane backplane, String arg) {
        this.backplane = backplane;
    }

    public IBackplane getBackplane() {
        return backplane;
    }

    protected abstract IBind createNewBind(String key);

    public synchronized IBind getBinding(String key) {
        IBind bind = binds.get(key);
        if (bind == null) {
            bind = createNewBind(key);
            if (bind != null) {
                binds.put(key, bind);
            }
        }
        return bind;
    }

    public synchronized void dispose() {
        for (IBind bind : binds.values()) {
            if (bind instanceof IDisposable) {
                ((IDisposable) bind).dispose();
            }
        }
        binds.clear();
    }
}
