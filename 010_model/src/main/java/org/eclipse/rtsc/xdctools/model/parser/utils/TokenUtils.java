package org.eclipse.rtsc.xdctools.model.parser.utils;

import org.mozilla.javascript.Token;

/** Utility methods for Rhino token codes. */
public class TokenUtils {

    /** Returns the name of a token code, or the code itself when it has none. */
    public static String toString(int token) {
        try {
            return (Token.typeToName(token));
        }
        catch (IllegalStateException e) {
            return ("" + token);
        }
    }

    /** Tells whether nodes of this token type carry a string (getString). */
    public static boolean hasString(int token) {
        switch (token) {
        case Token.NAME:
        case Token.BINDNAME:
        case Token.STRING:
            return (true);
        default:
            return (false);
        }
    }

    /** Tells whether nodes of this token type carry a number (getDouble). */
    public static boolean hasDouble(int token) {
        return (token == Token.NUMBER);
    }
}
