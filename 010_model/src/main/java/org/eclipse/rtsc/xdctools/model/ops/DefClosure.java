package org.eclipse.rtsc.xdctools.model.ops;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.IScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.Statement;

/**
 * {@link Statement}s that are included in the transitive definition closure
 * of an {@link IScriptNode}.
 *
 * The transitive definition closure of a node is the set of statements that
 * define the node plus the set of statements that define the input nodes
 * of the packets containing any of the statements of the closure.
 */
public class DefClosure {

    HashSet<IScriptNode> nodes = new HashSet<IScriptNode>();
    TreeSet<Statement> defs = new TreeSet<Statement>();

    /**
     * The transitive closure for a node.
     *
     * @param node  node to compute the closure of
     */
    public DefClosure(IScriptNode node) {
        compute(node);
    }

    /**
     * Returns all the nodes that contribute to the computation of
     * the closure's node. This set includes the closure's node
     * itself.
     *
     * @return the set of nodes that contribute to the closure's node
     */
    public Set<IScriptNode> getNodes() {
        return (nodes);
    }

    /**
     * Returns all the statements that contain definitions for the
     * closure's node and all the definitions of nodes used to compute
     * that node.
     *
     * @return the sorted set of defining statements
     */
    public SortedSet<Statement> getDefs() {
        return (defs);
    }

    /**
     * Helper method to recursively compute the closure
     *
     * @param node  node to compute the closure of and/or add to closure
     */
    private void compute(IScriptNode node) {
        if (nodes.contains(node)) {
            return;
        }

        nodes.add(node);

        Statement def = node.getDef();
        if (def != null) {
            defs.add(def);

            // recursively process the input nodes of the defining packet
            IScriptPacket pkt = def.getPacket();
            for (IScriptNode ref : pkt.getInNodes()) {
                compute(ref);
            }
        }
    }
}
