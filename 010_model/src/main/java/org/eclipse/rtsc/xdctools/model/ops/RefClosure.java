package org.eclipse.rtsc.xdctools.model.ops;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.Statement;

/**
 * Reference and definition {@link Statement}s included in the
 * transitive reference closure of an {@link IScriptNode}.
 *
 * The transitive reference closure of a node is the set of reference
 * statements of the node and of all its script children (recursively),
 * together with the statements that define those nodes. References that
 * are not themselves definitions within the closure are external.
 */
public class RefClosure {

    HashSet<IScriptNode> nodes = new HashSet<IScriptNode>();

    TreeSet<Statement> defs = new TreeSet<Statement>();
    TreeSet<Statement> refs = new TreeSet<Statement>();
    TreeSet<Statement> externs = new TreeSet<Statement>();


    /**
     * The reference closure for a node.
     *
     * @param node  node to compute the closure of
     */
    public RefClosure(IScriptNode node) {
        compute(node);
        externs.addAll(refs);
        externs.removeAll(defs);
    }

    /**
     * Returns all the nodes visited while computing the closure.
     * This set includes the closure's node itself.
     *
     * @return the set of nodes in the closure
     */
    public Set<IScriptNode> getNodes() {
        return (nodes);
    }

    /**
     * Returns all statements that contain definitions for the
     * nodes in the closure.
     *
     * @return the sorted set of defining statements
     */
    public SortedSet<Statement> getDefs() {
        return (defs);
    }

    /**
     * Returns all reference statements collected in this closure.
     *
     * @return all reference statements in this closure.
     */
    public SortedSet<Statement> getRefs() {
        return (refs);
    }

    /**
     * Returns the reference statements of the closure that are not
     * among the closure's definitions.
     *
     * @return {@link SortedSet} of external {@link Statement}s
     */
    public SortedSet<Statement> getExterns() {
        return (externs);
    }

    /**
     * Helper method to recursively compute the closure
     *
     * @param node  node to compute the closure of and/or add to closure
     */
    private void compute(IScriptNode node) {
        nodes.add(node);

        if (node.getDef() != null) {
            defs.add(node.getDef());
        }

        // visit the children and add any refs reachable through them

        for (IScriptNode child: node.getScriptChildren()) {
            if (!nodes.contains(child)) {   // skip processed nodes
                compute(child);
            }
        }

        // add this node's references to the closure

        for (Statement ref : node.getRefs()) {
            refs.add(ref);
        }
    }
}
