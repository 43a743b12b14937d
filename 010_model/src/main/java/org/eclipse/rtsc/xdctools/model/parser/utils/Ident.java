/*
 * Holds a qualified name as an array of its parts, such as 'Foo.Bar' as two parts, and compares
 * names part by part.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils;

/**
* A qualified identifier (e.g. 'Foo.Bar') 
*/
public class Ident
{
    private String index[];

    public Ident(String index[]) {
        this.index = index;
    }

    public int size() {
        return (index.length);
    }

    public String get(int i) {
        return (index[i]);
    }

    /**
     * True only when both names have the same number of parts and each pair of parts is equal as
     * strings.
     */
    public boolean equals(Ident rhs) {
        if (size() != rhs.size()) {
            return (false);
        }
        for (int i = 0; i < size(); i++) {
            if (!get(i).equals(rhs.get(i))) {
                return (false);
            }
        }
        return true;
    }
}
