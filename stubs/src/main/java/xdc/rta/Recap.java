// Stand-in for the xdc tools' RTA recap locator: finds the recap file of an executable.
package xdc.rta;

import java.io.File;

public class Recap {

    /**
     * Finds the recap file. If suffix starts with '.', the recap is the executable's path with its extension
     * replaced by suffix (app.out -> app.rta.xml); otherwise exe names the recap itself. The file is taken where
     * it is if it exists, else each locator is asked for its name.
     */
    public static String locateRecap(String exe, String suffix, IFileLocator[] locators) throws Exception {
        String name = exe;
        if (suffix.startsWith(".")) {
            int dot = exe.lastIndexOf('.');
            name = (dot > exe.lastIndexOf(File.separatorChar) && dot > exe.lastIndexOf('/') ? exe.substring(0, dot) : exe) + suffix;
        }
        File f = new File(name);
        if (f.isFile()) {
            return f.getPath();
        }
        for (IFileLocator loc : locators) {
            String path = loc.findFile(f.getName());
            if (path != null) {
                return path;
            }
        }
        throw new Exception("Cannot find the recap file " + name);
    }
}
