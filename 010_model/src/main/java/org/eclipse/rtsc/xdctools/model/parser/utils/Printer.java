/*
 * Turns a Rhino Node tree back into JavaScript source text by recursive descent. print dispatches
 * on each node's token type, emits operator and literal text, and recurses into the child nodes.
 * All output goes through a Visitor, which also gets enter and leave calls around every node. The
 * same walk can therefore build a string (SBVisitor), write to a stream (PSVisitor), or, with a
 * custom Visitor, track where each node's text falls. The current field is pushed and popped
 * around each print call so the visitor always learns the enclosing node.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils;

import java.io.PrintStream;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.Token;

/**
 * Print JavaScript AST as source text
 * 
 */
public class Printer {

    /**
     * Sole sink for output; every emit call and every enter/leave notification goes to it, and the
     * Printer itself buffers no text.
     */
    private Visitor visitor;
    /**
     * Node being printed right now; null before the first print and again after the outermost
     * print returns, so the root is entered with a null enclosing node.
     */
    private Node current = null;

    public Printer(StringBuilder sb) {
        this.visitor = new SBVisitor(sb);
    }

    public Printer(PrintStream sb) {
        this.visitor = new PSVisitor(sb);
    }

    public Printer(Visitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Convenience for one-off printing: a fresh Printer over a new StringBuilder, so no state
     * carries over between calls.
     */
    public static String toString(Node node) {
        StringBuilder out = new StringBuilder();
        Printer printer = new Printer(out);
        printer.print(node);
        return out.toString();
    }

    /**
     * Recursive entry point; every child is printed by calling back into this method, so enter and
     * leave calls nest exactly like the tree.
     */
    public void print(Node node) {
        /* Push current item. */
        final Node old = current;
        current = node;

        /* Notify the visitor that the node is entered. */
        visitor.enter(current, old);

        // Nodes carrying PARENTHESIZED_PROP are printed inside parentheses
        boolean wrap = node.getProp(Node.PARENTHESIZED_PROP) != null;

        // The parentheses surround everything the switch below emits, including a leading 'new '.
        if (wrap) {
            emit("(");
        }

        // Cases are Rhino token type codes
        switch (node.getType()) {

        case Token.SETNAME:
            binary("=", node);
            break;

        /*
         * Binary operators and comma
         */
        case Token.BITOR:
        case Token.BITXOR:
        case Token.BITAND:
        case Token.EQ:
        case Token.NE:
        case Token.LT:
        case Token.LE:
        case Token.GT:
        case Token.GE:
        case Token.LSH:
        case Token.RSH:
        case Token.URSH:
        case Token.ADD:
        case Token.SUB:
        case Token.MUL:
        case Token.DIV:
        case Token.MOD:
        case Token.COMMA:
            binary(opString(node), node);
            break;

        /*
         * Unary operators
         */
        case Token.NOT:
        case Token.BITNOT:
        case Token.POS:
        case Token.NEG:
            unary(opString(node), node);
            break;

        case Token.NEW:
            emit("new ");
            // falls through to the call
        case Token.CALL: {
            // Call layout: the first child is the callee, '(' follows it, and later children are
            // the arguments; for children f, a, b the output is f(a,b), and with only f it is f().
            int child = 0;
            for (Node n = node.getFirstChild(); n != null; n = n.getNext()) {
                // No comma before the first argument (child 1), only before the second and later
                // ones.
                if(child > 1) {
                    emit(",");
                }
                print(n);
                if(child==0) {
                    emit("(");
                }
                child++;
            }
            emit(")");
            break;
        }

        case Token.TYPEOF:
            unary("typeof ", node);
            break;

        case Token.GETPROP:
            printLeft(node);
            // First child printed as the object, then a dot and the last child's string, giving
            // obj.name.
            emit("."+ node.getLastChild().getString());
            break;

        case Token.SETPROP:
            printLeft(node);
            // Expects three children: the object, a node whose string is the property name, and
            // the assigned value, giving obj.name=value.
            emit("."+ node.getFirstChild().getNext().getString() +"=");
            print(node.getLastChild());
            break;

        case Token.GETELEM:
            printLeft(node);
            emit("[");
            printRight(node);
            emit("]");
            break;

        case Token.SETELEM:
            printLeft(node);
            emit("[");
            printRight(node);
            emit("]=");
            print(node.getLastChild());
            break;

        case Token.NAME:
            emit(node.getString());
            break;

        case Token.NUMBER: {
            Double value = node.getDouble();
            // Values with no fractional part are printed without a decimal point: 3.0 becomes 3,
            // while 2.5 goes through Double.toString and stays 2.5.
            if (value.doubleValue() == Math.floor(value.doubleValue())) {
                /* The value is integer, so we print it as integer */
                emit(new Long(value.longValue()).toString());
            } else {
                emit(value.toString());
            }
            break;
        }

        case Token.STRING:
            // The string is emitted between double quotes, escaped so that it reads back
            // unchanged.
            emit("\"" + escape(node.getString()) + "\"");
            break;

        case Token.NULL:
            emit("null");
            break;

        case Token.THIS:
            emit("this");
            break;

        case Token.FALSE:
            emit("false");
            break;

        case Token.TRUE:
            emit("true");
            break;

        case Token.REGEXP:
            emit("/TODO/");
            break;

        case Token.BINDNAME:
            emit(node.getString());
            break;

        case Token.INSTANCEOF:
            binary(" instanceof ", node);
            break;

        case Token.ARRAYLIT:
            emit("[TODO]");
            break;

        case Token.OBJECTLIT: {
            emit("{");
            Node key = node.getFirstChild();
            int keyNo = 0;
            // Each String in OBJECT_IDS_PROP is paired, in order, with the next child node as its
            // value; names a and b with children 1 and 2 print as {a:1,b:2}.
            for(Object val : (Object[])node.getProp(Node.OBJECT_IDS_PROP)) {
                String name = (String)val;
                if(keyNo++>0) {
                    emit(",");
                }
                emit(name+":");
                print(key);
                key = key.getNext();
            }
            emit("}");
            break;
        }

        /*
         * Assignment cases.
         */
        case Token.ASSIGN:
            binary("=", node);
            break;
        case Token.ASSIGN_BITOR:
            binary("|=", node);
            break;
        case Token.ASSIGN_BITXOR:
            binary("^=", node);
            break;
        case Token.ASSIGN_BITAND:
            binary("&=", node);
            break;
        case Token.ASSIGN_LSH:
            binary("<<=", node);
            break;
        case Token.ASSIGN_RSH:
            binary(">>=", node);
            break;
        case Token.ASSIGN_URSH:
            binary(">>>=", node);
            break;
        case Token.ASSIGN_ADD:
            binary("+=", node);
            break;
        case Token.ASSIGN_SUB:
            binary("-=", node);
            break;
        case Token.ASSIGN_MUL:
            binary("*=", node);
            break;
        case Token.ASSIGN_DIV:
            binary("/=", node);
            break;
        case Token.ASSIGN_MOD:
            binary("%=", node);
            break;

        case Token.HOOK:
            /*
             * Inline if then else statement
             */
            binary("?", node);
            emit(":");
            print(node.getLastChild());
            break;

        case Token.COLON:
            binary(":", node);
            break;

        /*
         * Logical expressions
         */
        case Token.OR:
            binary("||", node);
            break;
        case Token.AND:
            binary("&&", node);
            break;

        /*
         * Unary post and prefix increment/decrement; INCRDECR_PROP holds the
         * decrement (1) and postfix (2) flags
         */
        case Token.INC:
        case Token.DEC:
            // Flag values map as follows: 0 or any unlisted value gives prefix ++x, 1 gives prefix
            // --x, 2 gives postfix x++, and 3 gives postfix x--.
            switch(node.getExistingIntProp(Node.INCRDECR_PROP)) {
            case 1:
                unary("--", node);
                break;
            case 2:
                unary(null, "++", node);
                break;
            case 3:
                unary(null, "--", node);
                break;
            default:
                unary("++", node);
                break;
            }
            break;

        case Token.DOT:
            binary(".", node);
            break;

        case Token.FUNCTION:
            // Only the keyword is emitted; no name, parameters or body are printed, and the
            // children are not visited.
            emit("function");
            break;

        case Token.VAR:
            emit("var ");
            // Each child is a declared name, printed first; a child of its own is its initializer,
            // so children x (holding 1) and y give var x=1,y.
            for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
                if(child != node.getFirstChild()) {
                    emit(",");
                }
                print(child);
                if(child.getFirstChild() != null) {
                    emit("=");
                    print(child.getFirstChild());
                }
            }
            emit(";");
            break;

        case Token.EMPTY:
            emit(";");
            break;

        // Block statement; no braces when it starts with a LABEL node
        case Token.BLOCK: {
            // Reads the first child's type, so a node of this type needs at least one child;
            // without braces the children, led by the LABEL node, are emitted back to back.
            boolean renderBlockBraces = node.getFirstChild().getType() != Token.LABEL;
            if(renderBlockBraces) {
                emit("{");
            }
            for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
                print(child);
            }
            if(renderBlockBraces) {
                emit("}");
            }
            break;
        }

        case Token.LABEL:
            emit("dummy:");
            break;

        case Token.TARGET:
            // no print
            break;

        case Token.EXPR_VOID:
            printLeft(node);
            break;

        case Token.EXPR_RESULT:
            printLeft(node);
            emit(";");
            break;

        case Token.SCRIPT:
            // Children are concatenated in order with no separator; statement nodes such as type
            // 134 supply their own ';'.
            for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
                print(child);
            }
            break;

        case Token.TYPEOFNAME:
            unary("typeof ", node);
            break;

        case Token.SETPROP_OP: {
            printLeft(node);
            emit("."+ node.getFirstChild().getNext().getString());
            Node val = node.getLastChild();
            // The last child is an operator node: its type picks the operator through opString,
            // and its second child is the right-hand side. With object o, name x and an ADD
            // node whose second child is 1, the output is o.x+=1.
            emit(opString(val)+"=");
            printRight(val);
            break;
        }

        case Token.SETELEM_OP: {
            // Same as the case above but with a computed key from the second child, giving
            // o[k]+=1.
            printLeft(node);
            emit("[");
            printRight(node);
            emit("]");
            Node val = node.getLastChild();
            emit(opString(val)+"=");
            printRight(val);
            break;
        }

        default:
            // Unhandled types are written inline as the TokenUtils name wrapped in exclamation
            // marks instead of throwing; their children are not printed.
            emit("!"+TokenUtils.toString(node.getType())+"!");
            break;

        }

        if (wrap) {
            emit(")");
        }

        /* Notify the visitor that the node is left. */
        visitor.leave(current, old);

        /* Pop parent item. */
        current = old;

    }

    /** Escapes a string value so that it reads back unchanged between double quotes. */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
                if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int)c));
                }
                else {
                    sb.append(c);
                }
            }
        }
        return (sb.toString());
    }

    private void emit(String string) {
        this.visitor.print(string);
    }

    /**
     * Prints only the first child, if any; a node with no children produces no output here.
     */
    private void printLeft(Node node) {
        Node ch = node.getFirstChild();
        if(ch != null) {
            print(ch);
        }
    }

    /**
     * Prints only the second child; a missing first or second child yields nothing, and later
     * children are ignored, which is why the assignment and conditional cases print the last child
     * themselves.
     */
    private void printRight(Node node) {
        Node ch = node.getFirstChild();
        if(ch != null) {
            ch = ch.getNext();
        }
        if(ch != null) {
            print(ch);
        }
    }


    /**
     * POS and NEG share '+' and '-' with ADD and SUB, so whether the caller uses unary or binary
     * layout decides the result; unknown types fall back to the same !name! marker that print
     * uses.
     */
    private String opString(Node node) {
        switch (node.getType()) {
            case Token.BITOR: return "|";
            case Token.BITXOR: return "^";
            case Token.BITAND: return "&";
            case Token.EQ: return "==";
            case Token.NE: return "!=";
            case Token.LT: return "<";
            case Token.LE: return "<=";
            case Token.GT: return ">";
            case Token.GE: return ">=";
            case Token.LSH: return "<<";
            case Token.RSH: return ">>";
            case Token.URSH: return ">>>";
            case Token.ADD: return "+";
            case Token.SUB: return "-";
            case Token.MUL: return "*";
            case Token.DIV: return "/";
            case Token.MOD: return "%";
            case Token.NOT: return "!";
            case Token.BITNOT: return "~";
            case Token.POS: return "+";
            case Token.NEG: return "-";
            case Token.COMMA: return ",";
            case Token.OR: return "||";
            case Token.AND: return "&&";

            default:
                return "!"+TokenUtils.toString(node.getType())+"!";
        }
    }

    /* 
     * Expression builder for binary operator with form 'a+b'.
     */
    private void binary(String op, Node node) {
        printLeft(node);
        emit(op);
        /* a right operand starting with the same sign would merge into ++ or -- */
        Node right = node.getFirstChild() == null ? null : node.getFirstChild().getNext();
        if ((op.equals("+") || op.equals("-")) && right != null && toString(right).startsWith(op)) {
            emit(" ");
        }
        printRight(node);
    }

    /* 
     * Prefix operator.
     */
    private void unary(String op, Node node) {
        unary(op, null, node);
    }
    
    /**
     * Either affix may be null, and only the first child is printed as the operand: unary(null,
     * "++", n) prints x++ and unary("!", n) prints !x.
     */
    private void unary(String before, String after, Node node) {
        if(before != null) {
            emit(before);
        }
        printLeft(node);
        if(after != null) {
            emit(after);
        }
    }

    /**
     * Writes each fragment straight to a PrintStream and ignores enter and leave.
     */
    public static class PSVisitor implements Visitor {
        private PrintStream out;
        
        public PSVisitor(PrintStream out) {
            this.out = out;
        }
        
        @Override
        public void enter(Node current, Node prev) {
        }

        @Override
        public void print(String text) {
            out.print(text);
        }

        @Override
        public void leave(Node current, Node prev) {
        }
    }

    /**
     * Appends each fragment to a StringBuilder and ignores enter and leave.
     */
    public static class SBVisitor implements Visitor {
        private StringBuilder sb;

        public SBVisitor(StringBuilder sb) {
            this.sb = sb;
        }

        @Override
        public void enter(Node current, Node prev) {
        }

        @Override
        public void print(String text) {
            sb.append(text);
        }

        @Override
        public void leave(Node current, Node prev) {
        }
    }

    /**
     * enter comes before a node's text and leave after it, both with the node and its enclosing
     * node (null for the root), and print receives every fragment in output order, so offsets can
     * be found by summing fragment lengths.
     */
    public interface Visitor {
        void enter(Node current, Node prev);
        void print(String emit);
        void leave(Node current, Node prev);
    }
}
