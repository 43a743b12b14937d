// Stand-in for the XDC tools' spec database session xdc.services.spec.BrowserSession. It finds a
// package along the package path (repository folders) as <repo>/<pkg/name>/package.spec and reads
// the package's whole spec from that one plain file (format: README, "Spec files").
package xdc.services.spec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserSession {
    public static final String SPEC_FILE = "package.spec";

    private final List<File> path = new ArrayList<File>();
    private final Map<String, Pkg> pkgs = new HashMap<String, Pkg>();

    /** @param packagePath repository folders, separated by ';' */
    public BrowserSession(String packagePath) {
        if (packagePath != null) {
            for (String p : packagePath.split(";")) {
                if (p.trim().length() > 0) {
                    path.add(new File(p.trim()));
                }
            }
        }
    }

    public List<File> getPackagePath() {
        return path;
    }

    /** The package of this name, read from its spec file, or null if no repository holds it. */
    public synchronized Pkg findPkg(String name) {
        if (name == null) {
            return null;
        }
        if (pkgs.containsKey(name)) {
            return pkgs.get(name);
        }
        Pkg pkg = null;
        for (File repo : path) {
            File dir = new File(repo, name.replace('.', File.separatorChar));
            File spec = new File(dir, SPEC_FILE);
            if (spec.isFile()) {
                pkg = new Pkg(name, dir, this);
                pkgs.put(name, pkg);
                try {
                    new SpecReader(pkg).read(Files.readAllLines(spec.toPath(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RuntimeException("cannot read " + spec, e);
                }
                break;
            }
        }
        pkgs.put(name, pkg);
        return pkg;
    }

    /** The unit "pkg.Mod", or null. */
    public Unit loadUnit(String qualName) {
        int dot = qualName == null ? -1 : qualName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        Pkg pkg = findPkg(qualName.substring(0, dot));
        if (pkg == null) {
            return null;
        }
        for (Unit u : pkg.getUnits()) {
            if (u.getName().equals(qualName.substring(dot + 1))) {
                return u;
            }
        }
        return null;
    }

    /** Reads the lines of one spec file into a package. */
    private static final class SpecReader {
        private final Pkg pkg;
        private Unit unit;
        private Decl.Struct struct;
        private Node last;
        private boolean inst;
        private final List<Decl.Signature> typed = new ArrayList<Decl.Signature>();
        private final List<String> types = new ArrayList<String>();

        SpecReader(Pkg pkg) {
            this.pkg = pkg;
            this.last = pkg;
        }

        void read(List<String> lines) {
            int no = 0;
            for (String line : lines) {
                no++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                boolean meta = false;
                if (line.startsWith("metaonly ")) {
                    meta = true;
                    line = line.substring(9).trim();
                }
                int sp = line.indexOf(' ');
                String kw = sp < 0 ? line : line.substring(0, sp);
                String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
                try {
                    entry(kw, rest, no);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(pkg.getName() + " spec line " + no + ": " + e.getMessage(), e);
                }
                if (meta) {
                    last.meta = true;
                }
            }
            for (int i = 0; i < typed.size(); i++) {
                setType(typed.get(i), types.get(i));
            }
        }

        private void entry(String kw, String rest, int no) {
            switch (kw) {
            case "package":
                if (!rest.equals(pkg.getName())) {
                    throw new IllegalArgumentException("package " + rest + " found in the folder of " + pkg.getName());
                }
                last = pkg;
                break;
            case "doc":
                last.doc = last.doc.isEmpty() ? rest : last.doc + " " + rest;
                break;
            case "module":
            case "interface": {
                String[] p = rest.split("\\s+");
                unit = new Unit(p[0], pkg, kw.equals("interface"), p.length > 2 && p[1].equals("inherits") ? p[2] : null);
                pkg.children.add(unit);
                struct = null;
                inst = false;
                last = unit;
                break;
            }
            case "instance":
                inst = true;
                struct = null;
                break;
            case "struct":
                struct = new Decl.Struct(rest, unitOf(kw));
                last = struct;
                break;
            case "end":
                struct = null;
                break;
            case "enum": {
                String[] p = rest.split(":", 2);
                Decl.Enum en = new Decl.Enum(p[0].trim(), unitOf(kw));
                for (String v : p[1].split(",")) {
                    new Decl.EnumVal(v.trim(), en);
                }
                last = en;
                break;
            }
            case "config":
            case "field":
            case "arg":
            case "proxy": {
                String[] p = nameType(rest);
                Decl.Signature s;
                if (kw.equals("field")) {
                    if (struct == null) {
                        throw new IllegalArgumentException("field outside a struct");
                    }
                    s = new Decl.Field(p[0], struct);
                } else if (kw.equals("arg")) {
                    s = new Decl.Arg(p[0], null);
                    s.parent = unitOf(kw);
                    s.session = pkg.session;
                    unit.createArgs.add((Decl.Arg) s);
                } else if (kw.equals("proxy")) {
                    s = new Decl.Proxy(p[0], unitOf(kw));
                } else {
                    s = new Decl.Config(p[0], unitOf(kw));
                    s.inst = inst;
                }
                s.init = p[2];
                typed.add(s);
                types.add(kw.equals("proxy") ? p[1] + ".Module" : p[1]);
                last = s;
                break;
            }
            case "function": {
                int open = rest.indexOf('(');
                int close = rest.lastIndexOf(')');
                Decl.Fxn f = new Decl.Fxn(rest.substring(0, open).trim(), unitOf(kw));
                for (String a : rest.substring(open + 1, close).split(",")) {
                    if (a.trim().length() > 0) {
                        String[] p = nameType(a);
                        Decl.Arg arg = new Decl.Arg(p[0], f);
                        typed.add(arg);
                        types.add(p[1]);
                    }
                }
                String ret = rest.substring(close + 1).trim();
                typed.add(f);
                types.add(ret.startsWith(":") ? ret.substring(1).trim() : "Void");
                last = f;
                break;
            }
            default:
                throw new IllegalArgumentException("unknown entry '" + kw + "'");
            }
        }

        private Unit unitOf(String kw) {
            if (unit == null) {
                throw new IllegalArgumentException(kw + " outside a module");
            }
            struct = kw.equals("struct") ? struct : null;
            return unit;
        }

        /** "name : Type = init" → {name, Type, init or null}. */
        private static String[] nameType(String text) {
            String init = null;
            int eq = text.indexOf('=');
            if (eq >= 0) {
                init = text.substring(eq + 1).trim();
                text = text.substring(0, eq);
            }
            String[] p = text.split(":", 2);
            if (p.length < 2) {
                throw new IllegalArgumentException("no type in '" + text.trim() + "'");
            }
            return new String[] { p[0].trim(), p[1].trim(), init };
        }

        private void setType(Decl.Signature s, String type) {
            String code = "";
            String elem = type;
            while (elem.endsWith("]")) {
                int open = elem.lastIndexOf('[');
                String dim = elem.substring(open + 1, elem.length() - 1).trim();
                code = code + (dim.isEmpty() ? "V" : dim.equals("string") ? "M" : "A");
                elem = elem.substring(0, open).trim();
            }
            String[] base = baseType(s, elem);
            String c = base[1];
            if (code.length() > 0 && c.equals("S")) {
                c = "a";
            }
            s.typeName = base[0];
            s.typeCode = code + c;
        }

        /** Type name and code of a type without dimensions. */
        private String[] baseType(Decl.Signature s, String t) {
            if (t.matches("U?Int\\d*|Bits\\d+|SizeT|U?Long|U?Short|U?Char|L?Float|Double|Int\\d+")) {
                return new String[] { t, "n" };
            }
            switch (t) {
            case "Bool":
                return new String[] { t, "b" };
            case "String":
                return new String[] { t, "s" };
            case "Ptr":
                return new String[] { t, "p" };
            case "Fxn":
                return new String[] { t, "f" };
            case "Any":
            case "Void":
                return new String[] { t, "x" };
            default:
            }
            int dot = t.lastIndexOf('.');
            Unit owner = unitOfNode(s);
            String local = t;
            if (dot >= 0) {
                String last = t.substring(dot + 1);
                String qual = t.substring(0, dot);
                if (last.equals("Handle") || last.equals("Instance")) {
                    return new String[] { qual + ":Instance", "o" };
                }
                if (last.equals("Module")) {
                    return new String[] { qual + ":Module", "o" };
                }
                owner = qual.equals(pkg.getName() + "." + (owner == null ? "" : owner.getName())) ? owner
                        : pkg.session.loadUnit(qual);
                local = last;
            }
            if (owner != null) {
                for (Decl d : owner.getDecls()) {
                    if (d.getName().equals(local)) {
                        if (d instanceof Decl.Enum) {
                            return new String[] { owner.getQualName() + ":" + local, "e" };
                        }
                        if (d instanceof Decl.Struct) {
                            return new String[] { owner.getQualName() + ":" + local, "S" };
                        }
                    }
                }
            }
            throw new IllegalArgumentException("unknown type " + t);
        }

        private static Unit unitOfNode(Node n) {
            while (n != null && !(n instanceof Unit)) {
                n = n.parent;
            }
            return (Unit) n;
        }
    }
}
