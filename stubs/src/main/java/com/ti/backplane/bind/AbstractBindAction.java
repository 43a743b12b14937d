// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): an action binding; its parameter is
// a map of named arguments.
package com.ti.backplane.bind;

import java.util.Map;

public abstract class AbstractBindAction implements IBind, IBindAction {
    private final AbstractBindFactory factory;

    public AbstractBindAction(AbstractBindFactory factory) {
        this.factory = factory;
    }

    public IStatus getStatus() {
        return null;
    }

    /** The named argument of the given type; a missing or mistyped one gives null and an error status. */
    public Object getParameter(Object parameter, String name, Class<?> type, IStatus[] statusOut) {
        Object value = parameter instanceof Map ? ((Map<?, ?>) parameter).get(name) : null;
        if (value != null && type.isInstance(value)) {
            return value;
        }
        if (statusOut != null && statusOut.length > 0 && statusOut[0] == null) {
            statusOut[0] = AbstractStatus.createErrorStatus("missing parameter " + name);
        }
        return null;
    }

    protected AbstractBindFactory getFactory() {
        return factory;
    }
}
