package org.eclipse.rtsc.xdctools.model.parser;

/**
 * Event associated with changes to Script files.
 *
 */
public class ScriptFileEvent {
    public Statement statement;
}
