// Stand-in for the XDC tools' spec database xdc.services.spec.Decl: the declarations of a unit.
package xdc.services.spec;

import java.util.ArrayList;
import java.util.List;

public class Decl extends Node {

    Decl(String name, Node parent) {
        super(name, parent);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * A typed declaration. The type code tells the kind of value: "n" number, "b" bool, "s" string,
     * "e" enum, "f" function, "p" pointer, "o" module/instance reference, "S" struct, "x" any; a
     * collection code is "M" (map, string keys), "V" (vector) or "A" (fixed array) followed by the
     * element code, with "a" for struct elements.
     */
    public static class Signature extends Decl {
        String typeName;
        String typeCode;
        String init;
        boolean inst;

        Signature(String name, Node parent) {
            super(name, parent);
        }

        /** Type name: "Int", "Bool", "String", "pkg.Mod:Enum", "pkg.Mod:Struct", "pkg.IMod.Handle" … */
        public String getTypeName() {
            return typeName;
        }

        public String getTypeCode() {
            return typeCode;
        }

        /** Initial value as script text, or null. */
        public String getInit() {
            return init;
        }

        /** True for an instance param. */
        public boolean isInst() {
            return inst;
        }
    }

    public static class Config extends Signature {
        Config(String name, Node parent) {
            super(name, parent);
        }

        @Override
        public String getXmlTag() {
            return "config";
        }
    }

    public static class Field extends Signature {
        Field(String name, Node parent) {
            super(name, parent);
        }

        @Override
        public String getXmlTag() {
            return "field";
        }
    }

    public static class Arg extends Signature {
        Arg(String name, Node parent) {
            super(name, parent);
        }

        @Override
        public String getXmlTag() {
            return "arg";
        }
    }

    /** A function of a unit; its children are its arguments. */
    public static class Fxn extends Signature {
        Fxn(String name, Node parent) {
            super(name, parent);
        }

        public List<Arg> getArgs() {
            List<Arg> args = new ArrayList<Arg>();
            for (Node n : children) {
                args.add((Arg) n);
            }
            return args;
        }

        @Override
        public String getXmlTag() {
            return "fxn";
        }
    }

    public static class Struct extends Decl {
        Struct(String name, Node parent) {
            super(name, parent);
        }

        public List<Field> getFields() {
            List<Field> fields = new ArrayList<Field>();
            for (Node n : children) {
                fields.add((Field) n);
            }
            return fields;
        }

        @Override
        public String getXmlTag() {
            return "struct";
        }
    }

    public static class Enum extends Decl {
        Enum(String name, Node parent) {
            super(name, parent);
        }

        public List<EnumVal> getVals() {
            List<EnumVal> vals = new ArrayList<EnumVal>();
            for (Node n : children) {
                vals.add((EnumVal) n);
            }
            return vals;
        }

        @Override
        public String getXmlTag() {
            return "enum";
        }
    }

    /** An enum value; its qualified name is the unit's name and its own ("pkg.Mod.RED"). */
    public static class EnumVal extends Decl {
        EnumVal(String name, Node parent) {
            super(name, parent);
        }

        @Override
        public String getQualName() {
            return parent.getParent().getQualName() + "." + name;
        }

        @Override
        public String getXmlTag() {
            return "enumval";
        }
    }

    /** A proxy: a module-wide reference to a module implementing an interface (its type name). */
    public static class Proxy extends Signature {
        Proxy(String name, Node parent) {
            super(name, parent);
        }

        @Override
        public String getXmlTag() {
            return "proxy";
        }
    }
}
