/*
 * Helpers over Rhino Node trees, in which children form a sibling chain reached through
 * getFirstChild and getNext. findFirst and findFirstList together walk a tree depth-first in
 * preorder, and the string-node and parent-node searches are built on them with a Cond. isConst
 * and isSimple classify expressions by token type and recurse through their List twins.
 * findSimpleNodes uses isSimple to collect name and constant-selector property references. The
 * remaining methods give printable forms of nodes and property types, a single-node equality test
 * and a property-presence check.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.Token;

/** Utility methods for Nodes. */
public class NodeUtils {

    public interface Cond {
        boolean matches(Node x);
    }

    /**
     * Builds the token name from TokenUtils plus any payload: the identifier for names and
     * functions, the quoted text for strings, the value for numbers, and each quoted property id
     * for object literals; other tokens get the name alone.
     */
    public static String toString(Node node) {
        int token = node.getType();
        String tname = TokenUtils.toString(token);
        String tval = "";
        switch (token) {
        case Token.NAME:
        case Token.BINDNAME:
        case Token.FUNCTION:
            tval = " " + node.getString();
            break;
        case Token.STRING:
            tval = " \"" + node.getString() + "\"";
            break;
        case Token.NUMBER:
            tval = " " + node.getDouble();
            break;
        case Token.OBJECTLIT: {
            Object parts[] = (Object[])node.getProp(Node.OBJECT_IDS_PROP);
            for (Object o: parts) {
                String id = (String)o;
                tval = tval + " \"" + id + "\"";
            }
            break;
        }
        }
        return (tname + tval);
    }

    /**
     * Compares only the two nodes themselves, not their children or siblings; callers that need
     * whole trees must recurse.
     */
    public static boolean isEqual(Node node1, Node node2) {
        int token = node1.getType();

        /* trees must have same tokens */
        if (token != node2.getType()) {
            return (false);
        }

        /* if tree has strings, make sure they match */
        if (TokenUtils.hasString(token) && !node1.getString().equals(node2.getString())) {
            return (false);
        }

        /* if tree has doubles, make sure they match */
        if (TokenUtils.hasDouble(token) && node1.getDouble() != node2.getDouble()) {
            return (false);
        }

        return (true);
    }

    /**
     * Tests root before its descendants and searches children left to right, so it returns the
     * first match in preorder, or null when nothing matches.
     */
    public static Node findFirst(Node root, Cond cond) {
        if (cond.matches(root)) {
            return (root);
        }
        else {
            return (findFirstList(root.getFirstChild(), cond));
        }
    }

    /**
     * Walks root and each following sibling, searching each one's subtree fully before moving to
     * the next sibling.
     */
    public static Node findFirstList(Node root, Cond cond) {
        for (Node n = root; n != null; n = n.getNext()) {
            Node res = findFirst(n, cond);
            if (res != null) {
                return (res);
            }
        }
        return (null);
    }

    /** Finds node containing the given string */
    public static Node findStringNode(Node node, final String str) {
        // Returns the first node in preorder whose token carries a string equal to str.
        return (NodeUtils.findFirst(node, new NodeUtils.Cond() {
            public boolean matches(Node node) {
                return (TokenUtils.hasString(node.getType()) && node.getString().equals(str));
            }
        }));
    }

    /** Finds the parent of the given node */
    public static Node findParentNode(Node root, final Node target) {
        // Children are compared by identity, so the result is the first node in preorder that
        // holds target as a direct child; it is null when target is the root or is not in the
        // tree.
        return (NodeUtils.findFirst(root, new NodeUtils.Cond() {
            public boolean matches(Node node) {
                for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNext()) {
                    if (kid == target) {
                        return (true);
                    }
                }
                return (false);
            }
        }));
    }

    /**
     * Finds nodes which are references to simple objects, i.e. names
     * and property or element accesses with constant selectors.
     * 
     * @param node  current node to visit
     * @param res   output nodes
     */
    public static void findSimpleNodes(Node node, ArrayList<Node> res) {
        // Children of the matched cases are never searched. For example, in a.b + c the ADD node
        // falls to the default branch, which yields the GETPROP a.b as one node and the NAME c. A
        // non-simple access such as a[f()] yields nothing at all, not even the inner a.
        switch (node.getType())
        {       
        case Token.SETNAME:
        case Token.NEW:
        case Token.SETPROP:
        case Token.SETELEM:
        case Token.CALL:
        case Token.INC:
        case Token.DEC:
        case Token.SETPROP_OP:
            /* do not search assignments, calls or updates for names */
            break;

        case Token.NAME:
        case Token.BINDNAME:
            /* names are always simple references */
            res.add(node);
            break;
                
        case Token.GETPROP:
        case Token.GETELEM:
            if (isSimple(node)) {
                res.add(node);
            }
            break;

        default:
            findSimpleNodesList(node.getFirstChild(), res);
            break;
        }
    }

    /**
     * Finds nodes which are references to simple objects, i.e. names
     * and property or element accesses with constant selectors.
     * 
     * @param root  first node of the sibling list to visit
     * @param res   output nodes
     */
    public static void findSimpleNodesList(Node root, ArrayList<Node> res){
        if (root == null) return;
        findSimpleNodes(root, res);
        findSimpleNodesList(root.getNext(), res);
    }

    public static Node[] findSimpleNodesList(Node root) {
        ArrayList<Node> res = new ArrayList<Node>();
        findSimpleNodesList(root, res);
        return (res.toArray(new Node[res.size()]));
    }

    public static Node[] findSimpleNodes(Node root) {
        ArrayList<Node> res = new ArrayList<Node>();
        findSimpleNodes(root, res);
        return (res.toArray(new Node[res.size()]));
    }

    /**
     * Tests for a constant expression.
     */
    public static boolean isConst(Node root){
        // Listed literals, including function nodes, are constants; listed names, accesses,
        // assignments and calls are not; any other node is constant exactly when all its children
        // are.
        switch(root.getType()){
        /* constants
         */
        case Token.NULL:
        case Token.TRUE:
        case Token.FALSE:
        case Token.NUMBER:
        case Token.STRING:
        case Token.REGEXP:
        case Token.FUNCTION:
            return (true);
            
        /* non-constants
         */
        case Token.SETNAME:
        case Token.NEW:
        case Token.NAME:
        case Token.BINDNAME:
        case Token.GETELEM:
        case Token.GETPROP:
        case Token.SETPROP:
        case Token.CALL:
        case Token.VAR:
        case Token.SETPROP_OP:
            return (false);

        /* travel down tree for anything else
         */
        default:
            // For example, 1 + 2 is an ADD node whose NUMBER children are constant, so it is true,
            // while 1 + x is false because of the NAME x; a childless node of an unlisted type is
            // true, since the empty list is constant.
            return isConstList(root.getFirstChild());
        }
    }

    public static boolean isConstList(Node n) {
        // An empty sibling list counts as constant, which ends the recursion over children.
        if (n == null) {
            return (true);
        }
        else if (isConst(n) && isConstList(n.getNext())) {
            return (true);
        }
        else {
            return (false);
        }
    }

    /**
     * Tests for simple objects, whose properties may be used at compile time.
     */
    public static boolean isSimple(Node root){
        switch(root.getType()){
        /* constants and names
         */
        case Token.NULL:
        case Token.TRUE:
        case Token.FALSE:
        case Token.NUMBER:
        case Token.STRING:
        case Token.REGEXP:
        case Token.NAME:
        case Token.BINDNAME:
        case Token.FUNCTION:
            return (true);
            
        /* non-simple
         */
        case Token.SETNAME:
        case Token.NEW:
        case Token.SETPROP:
        case Token.SETELEM:
        case Token.CALL:
        case Token.INC:
        case Token.DEC:
        case Token.SETPROP_OP:
            return (false);

        /* simple object with a constant selector
         */
        case Token.GETPROP:
        case Token.GETELEM:
            // The object must itself be simple and the selector constant. For example, in a.b the
            // object is the NAME a and the selector is the STRING "b", so it is true; a[i] is
            // false because the NAME i is not constant.
            return (isSimple(root.getFirstChild()) && isConst(root.getLastChild()));

        /* travel down tree for anything else
         */
        default:
            return isSimpleList(root.getFirstChild());
        }
    }

    public static boolean isSimpleList(Node n) {
        // An empty sibling list counts as simple, which ends the recursion over children.
        if (n == null) {
            return (true);
        }
        else if (isSimple(n) && isSimpleList(n.getNext())) {
            return (true);
        }
        else {
            return (false);
        }
    }
    
    public static boolean hasProp(Node n, int type) {
        // A property counts as present if it is stored either as an object or as an int; -1234 is
        // the default returned when no int value is set.
        boolean objectProp = n.getProp(type) != null;
        boolean intProp = n.getIntProp(type, -1234) != -1234;
        if (objectProp || intProp) {
            return (true);
        }
        else {
            return (false);
        }
    }

    public static String propTypeToString(int type) {
        // Looks through Node's declared fields whose names end in _PROP for one whose static int
        // value equals type. Fields that cannot be read as an int are skipped.
        for (Field f : Node.class.getDeclaredFields()) {
            if (f.getName().endsWith("_PROP")) {
                try {
                    Integer i = f.getInt(Token.class);
                    if (i.intValue() == type) {
                        return (f.getName());
                    }
                }
                catch (IllegalAccessException e) {
                }
                catch (IllegalArgumentException e) {
                }
            }
        }
        // When no field matches, the number itself is returned, e.g. "999".
        return ("" + type);
    }
}
