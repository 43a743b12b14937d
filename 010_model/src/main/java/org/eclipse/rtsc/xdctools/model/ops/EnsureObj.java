/*
 * Moves the definitions in a node's DefClosure that do not already precede a given statement to
 * before it, so the node is defined first.
 */
package org.eclipse.rtsc.xdctools.model.ops;

import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.Statement;

public class EnsureObj {
    ConfigScriptFile csf;
    Statement stmt;
    IScriptNode obj;
    DefClosure c;

    public EnsureObj(Statement stmt, IScriptNode obj) {
        this.csf = (ConfigScriptFile)stmt.getPacket().getScriptFile();
        this.stmt = stmt;
        this.obj = obj;
        this.c = new DefClosure(obj);
    }

    public boolean isOK() {
        return (!c.getDefs().contains(stmt));
    }

    public void run() {
        // tailSet keeps definitions ordered at or after stmt; earlier ones need no move.
        csf.moveBefore(c.getDefs().tailSet(stmt), stmt);
    }
}
