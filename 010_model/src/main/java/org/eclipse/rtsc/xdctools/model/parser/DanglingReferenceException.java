package org.eclipse.rtsc.xdctools.model.parser;

/**
 * Exception indicating that an operation can't be completed because
 * a reference remains to a deleted node.
 */
public class DanglingReferenceException extends RuntimeException {

    public IScriptNode def;
    public Statement ref;

    public DanglingReferenceException(String msg, IScriptNode def, Statement ref) {
        super(msg);
        this.def = def;
        this.ref = ref;
    }
}
