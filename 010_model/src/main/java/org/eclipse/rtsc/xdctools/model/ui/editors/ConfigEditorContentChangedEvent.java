/*
 * Takes a snapshot of the modules directly under a model's root. For each unit it records the
 * package base directory and the spec object name in two parallel lists. From these it can tell
 * whether any module ships a snippets file.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

class ConfigEditorContentChangedEvent implements
        IConfigEditorContentChangedEvent
{
    private ArrayList<String> moduleContentRootDirectories =
            new ArrayList<String>();
    private ArrayList<String> moduleContentNames = new ArrayList<String>();

    ConfigEditorContentChangedEvent(Model model)
    {
        // Only direct ModelUnit children count, and a unit lacking either its directory or its
        // name is skipped entirely, so both lists always have the same length and matching
        // indices.
        for (final ModelObject mo : model.getRoot().getChildren()) {
            if (mo instanceof ModelUnit) {
                Pkg p = mo.getSpecPkg();
                String rootDir = p == null ? null : p.getBaseDir();

                Node u = mo.getSpecObj();
                String name = u == null ? null : u.getName();
                if (rootDir != null && name != null) {
                    moduleContentRootDirectories.add(rootDir);
                    moduleContentNames.add(name);
                }
            }
        }
    }

    /*
     * @see IConfigEditorContentChangedEvent#getModuleCount()
     */
    public int getModuleCount()
    {
        return moduleContentNames.size();
    }

    /*
     * @see IConfigEditorContentChangedEvent#getModuleRootDirectory(int)
     */
    public String getModuleRootDirectory(final int index)
    {
        // An index outside 0 to getModuleCount()-1 throws IndexOutOfBoundsException.
        return moduleContentRootDirectories.get(index);
    }

    /*
     * @see IConfigEditorContentChangedEvent#getModuleName(int)
     */
    public String getModuleName(final int index)
    {
        return moduleContentNames.get(index);
    }

    public boolean hasAvailableSnippets()
    {
        try {
            int module = getModuleCount();
            // Modules are checked from last to first. Root "/pkg" and name "Mod" give
            // "/pkg/Mod.snippets.xml". The first file found returns true, and any exception
            // returns false.
            while (module-- > 0) {
                String fileContent =
                        getModuleRootDirectory(module) + '/'
                                + getModuleName(module) + ".snippets.xml";
                File f = new File(fileContent);
                if (f.exists()) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e) {
            // /CLOVER:OFF
            return false;
            // /CLOVER:ON
        }
    }

}
