package org.eclipse.rtsc.xdctools.model.ui.editors.annotations;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The decoration of a configuration file: the product its configuration is for (for example
 * "Grace", which changes the editor's default views and pages) and an overview of its script,
 * kept per file and stored as persistent properties of the file.
 */
public class ConfigDecorator {

    static final QualifiedName PRODUCT = new QualifiedName("org.eclipse.rtsc.xdctools.model", "decoration.product");
    static final QualifiedName OVERVIEW = new QualifiedName("org.eclipse.rtsc.xdctools.model", "decoration.overview");

    private static final HashMap<IFile, String> decorations = new HashMap<IFile, String>();

    /** Reads the file's stored decoration. */
    public static void initializeDecoratorFromFile(IFile file) {
        if (file == null) {
            return;
        }
        try {
            String product = file.getPersistentProperty(PRODUCT);
            synchronized (decorations) {
                decorations.put(file, product == null ? "" : product);
            }
        } catch (CoreException e) {
        }
    }

    /** The decoration text of the file ("" when none is known). */
    public static String getDecorationText(IFile file) {
        synchronized (decorations) {
            String text = decorations.get(file);
            return text == null ? "" : text;
        }
    }

    /** Stores the product the file's configuration is for. */
    public static void storeDecorationProductName(String product, IFile file) {
        synchronized (decorations) {
            decorations.put(file, product);
        }
        store(file, PRODUCT, product);
    }

    /** Stores an overview of the saved script: its first line that is not blank. */
    public static void storeDecorationFileOverview(String text, IFile file) {
        String overview = "";
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) {
                overview = line.trim();
                break;
            }
        }
        store(file, OVERVIEW, overview.length() > 200 ? overview.substring(0, 200) : overview);
    }

    private static void store(IFile file, QualifiedName key, String value) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            file.setPersistentProperty(key, value);
        } catch (CoreException e) {
        }
    }
}
