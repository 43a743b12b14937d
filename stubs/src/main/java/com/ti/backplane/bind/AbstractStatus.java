// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): statuses made from a message.
package com.ti.backplane.bind;

/**
 * Statuses come only from createErrorStatus, as anonymous error subclasses.
 */
public abstract class AbstractStatus implements IStatus {
    private final String message;
    private final boolean error;

    protected AbstractStatus(String message, boolean error) {
        this.message = message;
        this.error = error;
    }

    public static IStatus createErrorStatus(String message) {
        return new AbstractStatus(message, true) {
        };
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return message;
    }
}
