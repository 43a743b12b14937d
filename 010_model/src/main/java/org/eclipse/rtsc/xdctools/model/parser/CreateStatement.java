/*
 * Create statement whose references also include the instance parameter named by its first
 * definition's id, plus that parameter's script children.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import java.util.HashSet;

/**
 * Statement class for create statements.
 *
 */
public class CreateStatement extends Statement {
    public CreateStatement() {
        op = 1;
    }

    @Override
    public IScriptNode[]  getRefs() {
        // A set drops duplicates where inherited references overlap the parameter or its children.
        HashSet<IScriptNode> refs = new HashSet<IScriptNode>();
        for (IScriptNode ref : super.getRefs()) {
            refs.add(ref);
        }
        IScriptFile csf = getPacket().getScriptFile();
        IScriptNode inst = csf.getParam(this.getDefs()[0].getId());
        if (inst != null) {
            refs.add(inst);
            for (IScriptNode child : inst.getScriptChildren()) {
                refs.add(child);
            }
        }
        return (refs.toArray(new IScriptNode[refs.size()]));
    }
}
