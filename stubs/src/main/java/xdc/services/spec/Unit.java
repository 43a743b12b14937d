// Stand-in for the XDC tools' spec database xdc.services.spec.Unit: a module or an interface of a
// package, with its declarations (configs, instance params, structs, enums, proxies, functions).
package xdc.services.spec;

import java.util.ArrayList;
import java.util.List;

public class Unit extends Node {
    private final boolean inter;
    private final String inherits;
    final List<Decl.Arg> createArgs = new ArrayList<Decl.Arg>();

    Unit(String name, Pkg pkg, boolean inter, String inherits) {
        super(name, pkg);
        this.inter = inter;
        this.inherits = inherits;
    }

    @Override
    public boolean isMod() {
        return !inter;
    }

    public boolean isInter() {
        return inter;
    }

    /** Qualified name of the interface this unit inherits, or null. */
    public String getInherits() {
        return inherits;
    }

    @Override
    public String getXmlTag() {
        return inter ? "interface" : "module";
    }

    @SuppressWarnings("unchecked")
    public List<Decl> getDecls() {
        return (List<Decl>) (List<?>) children;
    }

    /** Module configs and instance params. */
    public List<Decl.Config> getConfigs() {
        List<Decl.Config> list = new ArrayList<Decl.Config>();
        for (Node n : children) {
            if (n instanceof Decl.Config) {
                list.add((Decl.Config) n);
            }
        }
        return list;
    }

    /** The arguments of the instance create call. */
    public List<Decl.Arg> getCreateArgs() {
        return createArgs;
    }
}
