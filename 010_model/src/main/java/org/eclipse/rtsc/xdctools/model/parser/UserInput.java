package org.eclipse.rtsc.xdctools.model.parser;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAAny;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.parser.utils.Printer;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Token;

/**
 * The script text of a model object's current value, as the right-hand side of an assignment:
 * numbers and booleans as literals, strings and function names quoted, enum values and module or
 * instance references through <code>xdc.module</code> / <code>xdc.lookup</code>, free text as
 * the expression the user typed.
 */
public class UserInput {

    private ConfigScriptFile csf;
    private String text = "undefined";

    public UserInput(ConfigScriptFile csf) {
        this.csf = csf;
    }

    public UserInput parse(ModelObject mo) {
        ModelTypeAttributes ta = mo.getTypeAttrs();
        Object v = mo.getValue();
        if (v instanceof ConfigData) {
            ConfigData cd = (ConfigData) v;
            v = cd.isUndefined() ? "undefined" : cd.getData();
        }
        if (v == null) {
            text = "null";
        }
        else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            text = d == Math.floor(d) && !Double.isInfinite(d) ? Long.toString((long) d) : v.toString();
        }
        else if (v instanceof Boolean || "undefined".equals(v)) {
            text = v.toString();
        }
        else {
            String s = v.toString();
            if (ta != null && ta.isEnum() && s.lastIndexOf('.') > 0) {
                text = "xdc.module(\"" + s.substring(0, s.lastIndexOf('.')) + "\")" + s.substring(s.lastIndexOf('.'));
            }
            else if (ta != null && ta.isModorInst()) {
                text = "xdc.lookup(" + quote(s) + ")";
            }
            else if (ta instanceof MTAAny) {
                text = s;
            }
            else {
                text = quote(s);
            }
        }
        return (this);
    }

    /** A string literal for the text, escaped as the script printer writes strings. */
    private static String quote(String s) {
        return (Printer.toString(Node.newString(Token.STRING, s)));
    }

    public String getText() {
        return (text);
    }
}
