/*
 * The modules of a configuration: for each, its package base directory and its name.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

public interface IConfigEditorContentChangedEvent
{
    int getModuleCount();

    String getModuleRootDirectory(int index);

    String getModuleName(int index);
}
