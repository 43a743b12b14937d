/*
 * Static helpers classify naming paths by a colon-terminated prefix, or by a leading backtick that
 * stands for "value:", and strip that prefix to get the payload. Any colon makes a path a URI. A
 * path with no colon, or one starting with "literal:", counts as a literal. getPath and
 * getProtocol split the same string at its first colon.
 */
package com.ti.ccstudio.grace.databinding;

public class UriUtility {

    public static final String LITERAL = "literal:";
    public static final String VALUE   = "value:";
    public static final String REF     = "ref:";
    public static final String FILE    = "file:";
    public static final String HTTP    = "http:";
    public static final String EMAIL   = "email:";
    public static final String BACKTICK= "`";
    public static final String ACTION  = "action:";
    public static final String HELP    = "help:";

    /* =============================================================== */

    public static boolean isURI(String namingPath) {
        // A colon anywhere counts, e.g. "a:b" as well as "C:\dir".
        if (namingPath.indexOf(":") >= 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /* =============================================================== */

    public static boolean isLiteral(String namingPath) {
        // For example, "abc" and "literal:abc" are literals, while "`x" and "ref:x" are not.
        if (namingPath.startsWith(BACKTICK) || (isURI(namingPath) && !namingPath.startsWith(LITERAL))) {
            return false;
        }
        return true;
    }

    public static boolean isValue(String namingPath) {
        // The backtick is shorthand for "value:".
        if (namingPath.startsWith(VALUE) || namingPath.startsWith(BACKTICK)) {
            return true;
        }
        return false;
    }

    public static boolean isReference(String namingPath) {
        if (namingPath.startsWith(REF)) {
            return true;
        }
        return false;
    }

    public static boolean isFile(String namingPath) {
        if (namingPath.startsWith(FILE)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHtml(String namingPath) {
        // The check is only for "http:", so "https:" paths return false.
        if (namingPath.startsWith(HTTP)) {
            return true;
        }
        return false;
    }

    /**
     * Used to determine if a path points to a GUI action to be performed.
     * 
     * @param namingPath String representing the path
     * 
     * @return true if the path is an action: path
     */
    public static boolean isAction(String namingPath) {
        if (namingPath.startsWith(ACTION)) {
            return true;
        }
        return false;
    }

    /* =============================================================== */

    public static String getPath(String namingPath) {
        if (namingPath.startsWith(VALUE)) {
            return namingPath.substring(VALUE.length());
        }
        else if (namingPath.startsWith(BACKTICK)) {
            return namingPath.substring(1);
        }
        else {
            // The split is at the first colon, so "ref:a:b" gives "a:b". A path with no colon is
            // returned unchanged.
            int index = namingPath.indexOf(':');
            if (index >= 0) {
                return namingPath.substring(index + 1);
            }
        }
        return namingPath;
    }

    /* =============================================================== */

    public static boolean isValidLiteral(String mpiNamingPath, String regex) {
        if (isLiteral(mpiNamingPath)) {
            String literalValue = getPath(mpiNamingPath);
            // String.matches must match the whole payload, e.g. "literal:42" with "\\d+" is true
            // and "literal:4x" is false.
            return literalValue.matches(regex);
        }
        return false;
    }

    /* =============================================================== */

    public static String getProtocol(String namingPath) {
        // Unlike the other helpers this one tolerates null and returns "" for it. A backtick path
        // reports "value:" even though that text is not in the string.
        if (namingPath != null && namingPath.startsWith(BACKTICK)) {
            return VALUE;
        }
        int index = namingPath == null ? -1 : namingPath.indexOf(':');
        if (index < 0) return "";
        // The colon is kept, e.g. "file:/a" gives "file:".
        return namingPath.substring(0, index + 1);
    }

}
