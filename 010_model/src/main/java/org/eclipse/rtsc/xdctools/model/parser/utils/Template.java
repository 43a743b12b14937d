package org.eclipse.rtsc.xdctools.model.parser.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.IRFactory;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.tools.ToolErrorReporter;

/* Template compares templates against trees.
 * 
 * A template is JavaScript text containing 'holes' that may be
 * unified with Rhino ASTs.
 * 
 * Holes are represented by marker strings:
 *      %%  literal percent character
 *      %v  matches an identifier (e.g. array index, object selector)
 *      %e  matches an expression (e.g. function call parameter)  
 *      %l  matches a list (e.g. array index list)
 *      %s  matches a statement (e.g. expression statement)
 */
public class Template {

    /* Tree representation of the template */
    private Node ast;

    /* Original template text */
    private String text;

    /* Hole definitions */
    private ArrayList<Var> vars;
    
    /* Mapping from variable names to Vars */
    private Map<String, Var> varNames;

    /* Node property holding the hole type of a template node */
    private static final int TVAR_PROP = 27;

    /**
     * Constructs a new template from a formatted string.
     * 
     * @param template  holed string to be parsed as the template
     */
    public Template(String template) {
        text = template;
        vars = new ArrayList<Var>();
        varNames = new HashMap<String, Var>();
        String jsCode = makeJsText(template, vars);
        ast = parse(jsCode);
        for (Var v : vars) {
            Node node = NodeUtils.findStringNode(ast, v.name);
            
            /* "%s" templates match against the statement surrounding the variable */
            if (v.type == 's') {
                node = NodeUtils.findParentNode(ast, node);
            }

            /* save the type and node for later matching events */
            node.putIntProp(TVAR_PROP, v.type);
            v.node = node;
            
            /* forward map from name to var */
            varNames.put(v.name, v);
        }
    }

    /** matches the template against the given JS text */
    public Match[] match(String jsText) {
        return (match(parse(jsText)));
    }

    /**
     * Returns the Match objects corresponding to template holes.
     * 
     * This function compares the template tree against the given parse
     * tree and returns all matchings of %-sequences.
     * <p>
     * Whitespace is ignored, and the order of occurence is the order
     * in which the %-sequences appear in the template.
     * Returns null if the AST does not match.
     */
    public Match[] match(Node target) {
        Matcher m = new Matcher(this);
        if (m.match(this.ast, target)) {
            for (Match e : m.matches) {
                if (e == null) {
                    return (null);
                }
            }
            return (m.matches);
        }
        else {
            return (null);
        }
    }

    public String getText() {
        return (text);
    }

    public int getNumCodes() {
        return (vars.size());
    }
    
    public char[] getCodes() {
        char[] codes = new char[vars.size()];
        for (int i = 0; i < vars.size(); i++) {
            codes[i] = vars.get(i).type;
        }
        return (codes);
    }
    
    /** apply substitutions to a template and return result */
    public String expand(String[] subs) {
        int n = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '%') {
                sb.append(c);
            }
            else if (i != text.length()-1) {
                char c2 = text.charAt(++i);
                if (c2 == '%') {
                    sb.append('%');
                }
                else {
                    sb.append(subs[n++]);
                }
            }
        }
        return (sb.toString());
    }

    /** return parse tree for input holed text */
    public static Node parse(String jsText) {
        CompilerEnvirons compilerEnv = new CompilerEnvirons();
        ToolErrorReporter errorReporter = new ToolErrorReporter(false);
        Parser p = new Parser(compilerEnv, errorReporter);
        Node ast = new IRFactory(compilerEnv, errorReporter).transformTree(p.parse(jsText, "<string>", 1));
        return (ast);
    }

    /** match information for a hole */
    public static class Match {
        public Node node;           // input node that matched the hole
        public boolean isVar;       // true for %v holes
        public boolean isList;      // true for %l holes
        public boolean isTree;      // true for all but %v holes
        public boolean isStat;      // true for %s holes
    }

    /**
     * Matcher handles the matching internals of Template.
     */
    private static class Matcher {

        /* Template to be matched */
        private Template template;

        /* Match records for each variable in the template */
        private Match[] matches;

        public Matcher(Template template) {
            this.template = template;
            this.matches = new Match[template.vars.size()];
        }

        /** matches template tree below 'a' vs input tree below 'b' */
        public boolean match(Node a, Node b) {

            /* special case null nodes */
            if (a == null) {
                
                /* simultaneous null nodes is a good match */
                if (b == null) {
                    return (true);
                }
                
                /* otherwise fail */
                else {
                    return (false);
                }
            }
            
            switch ((char)a.getIntProp(TVAR_PROP, 0)) {
            case '\0':

                /* has children of the same token type */
                if (NodeUtils.isEqual(a, b) &&
                    match(a.getFirstChild(), b.getFirstChild()) &&
                    match(a.getNext(), b.getNext())) {
                        return (true);
                }
                else {
                    return (false);
                }

            case 's':
                if (b == null) {
                    return (false);
                }
                save(a, b);
                return match(a.getNext(), b.getNext());

            case 'l':
                save(a, b);
                return (true);

            case 'v':
                if (b == null) {
                    return (false);
                }
                save(a, b);
                if (match(a.getFirstChild(), b.getFirstChild()) &&
                    match(a.getNext(), b.getNext())) {
                        return (true);
                }
                else {
                    return (false);
                }

            case 'e':
                if (b == null) {
                    return (false);
                }
                save(a, b);
                assert a.getFirstChild() == null;
                return match(a.getNext(), b.getNext());
            default:
                return (false);
            }
        }

        private void save(Node a, Node b) {
            /* find the Var associated with the Template node */
            Var v = null;
            for (Var u : template.vars) {
                if (u.node == a) {
                    v = u;
                    break;
                }
            }

            /* create a match records and init for type */
            Match m = new Match();
            matches[template.vars.indexOf(v)] = m;

            /* return actual node that matched as match.node */
            m.node = b;
            m.isTree = v.type != 'v';
            m.isList = v.type == 'l';
            m.isVar = v.type == 'v';
            m.isStat = v.type == 's';
        }
    }

    /** convert template string to JS text; populates vars array */
    private String makeJsText(String s, ArrayList<Var> vars) {
        StringBuilder sb = new StringBuilder();
        NameFactory nf = new NameFactory(s);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '%') {
                sb.append(c);
            }
            else if (i != s.length()-1) {
                char c2 = s.charAt(++i);
                if (c2 == '%') {
                    sb.append('%');
                }
                else {
                    Var v = new Var(c2, nf.newName());
                    sb.append(v.name);
                    if (v.type == 's') {
                        sb.append(';');
                    }
                    vars.add(v);
                }
            }
        }
        return (sb.toString());
    }

    /** Use var$ transform to avoid name collisions with template string */
    private static class NameFactory {
        private String uniqueIn;
        private int n = 0;

        public NameFactory(String uniqueIn) {
            this.uniqueIn = uniqueIn;
        }

        public String newName() {
            String name = "";
            do {
                name = "var" + n + "$";
                n++;
            } while (uniqueIn.contains(name));
            return (name);
        }
    }

    private static class Var {
        public char type;       // one of TYPE_XXX enum values
        public String name;     // name to substitute into JS source
        public Node node;       // template node of the hole (parent of name for %s)
        public static final char TYPE_NOT = '\0';
        public static final char TYPE_VAR = 'v';
        public static final char TYPE_EXPR = 'e';
        public static final char TYPE_LIST = 'l';
        public static final char TYPE_STAT = 's';

        public Var(char type, String name) {
            this.type = type;
            this.name = name;
            this.node = null;
        }
    }
}
