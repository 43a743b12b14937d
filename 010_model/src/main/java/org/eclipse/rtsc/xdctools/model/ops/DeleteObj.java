/*
 * Deletes a node together with every statement defining it or its script children, refusing
 * through a RefClosure while any reference outside those definitions remains; isOk and getMessage
 * report the check that run enforces.
 */
package org.eclipse.rtsc.xdctools.model.ops;

import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.DanglingReferenceException;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.IScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.Statement;

public class DeleteObj {
    ConfigScriptFile csf;
    IScriptNode obj;
    RefClosure c;
    
    public DeleteObj(ConfigScriptFile csf, IScriptNode obj) {
        this.csf = csf;
        this.obj = obj;
        // The closure is computed once here, so isOk, getMessage and run all judge the references
        // as they stood at construction.
        this.c = new RefClosure(obj);
    }

    public boolean isOk() {
        return (c.getExterns().isEmpty());
    }

    public String getMessage() {
        // first() throws on an empty sorted set, so call this only when isOk is false; it names
        // the earliest external statement.
        Statement d = c.getExterns().first();
        return (obj.getDisplayName() + " is still being used"
                + ", on line " + d.getDisplayLineNumber());
    }

    public void run() {
        if (!c.getExterns().isEmpty()) {
            throw new DanglingReferenceException(getMessage(), obj,
                    c.getExterns().first());
        }
        else {
            // delete all definition statements in the closure
            for (Statement stmt : c.getDefs()) {
                deleteStatement(csf, stmt);
            }
        }
    }

    /**
     * Delete a single statement
     *
     * @param scf      model containing the statement to be deleted
     * @param stmt     statement to delete
     */
    public void deleteStatement(ConfigScriptFile scf, Statement stmt) {
        IScriptPacket pkt = scf.findPacket(stmt);
        // A packet whose only statement is being deleted is removed from the file as a whole.
        if (pkt.getStatementCount() > 1) {
            pkt.removeStatement(stmt);
        }
        else {
            scf.removePacket(pkt);
        }
    }
}
