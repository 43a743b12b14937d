package org.eclipse.rtsc.xdctools.model.parser;

/**
 * Interface for Script file listeners.
 *
 */
public interface IScriptFileListener {
    /**
     * Called when a statement has been added to the model.
     *
     * @param event  information
     */
    public void statementAdded(ScriptFileEvent event);

    /**
     * Called when a statement has been modified.
     *
     * @param event  information
     */
    public void statementModified(ScriptFileEvent event);
}
