// Stand-in for the XDC tools' spec database xdc.services.spec.Pkg: a package and its units.
package xdc.services.spec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Pkg extends Node {
    private final File baseDir;

    Pkg(String name, File baseDir, BrowserSession session) {
        super(name, null);
        this.baseDir = baseDir;
        this.session = session;
    }

    /** Path of the package folder. */
    public String getBaseDir() {
        return baseDir.getPath();
    }

    /** Path of the repository the package folder is found in. */
    public String getRepository() {
        File f = baseDir;
        for (int i = name.split("\\.").length; i > 0 && f != null; i--) {
            f = f.getParentFile();
        }
        return f == null ? null : f.getPath();
    }

    public List<Unit> getUnits() {
        List<Unit> units = new ArrayList<Unit>();
        for (Node n : children) {
            units.add((Unit) n);
        }
        return units;
    }

    @Override
    public String getQualName() {
        return name;
    }

    @Override
    public String getXmlTag() {
        return "package";
    }
}
