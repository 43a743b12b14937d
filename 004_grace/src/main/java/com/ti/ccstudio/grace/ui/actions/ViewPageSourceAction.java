/*
 * Workbench action that opens a page's source file in an editor, with its label built from the
 * file name. openFileInEditor resolves the path to a workspace IFile when it can and otherwise
 * opens the file-system store through a text input. It picks the system external editor inside the
 * Grace product and the registry default elsewhere. For workspace files it can jump to a line
 * through a temporary marker.
 */
package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.ui.parts.TextFileEditorInput;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * This is an action for viewing a page that has a source XML file.
 */
public class ViewPageSourceAction extends Action
{
    /**
     * The file opened by run; set once in the constructor.
     */
    File sourceFilename;

    /**
     * Constructor.
     */
    public ViewPageSourceAction(File filename)
    {
        // The "&" marks O as the menu mnemonic.
        super("&Open " + filename.getName()); //$NON-NLS-1$
        this.sourceFilename = filename;
        // File.length is the size in bytes and is 0 for a missing file, so empty or absent sources
        // leave the action disabled.
        this.setEnabled(filename != null && filename.length() > 0);
    }

    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run()
    {
        ViewPageSourceAction.openFileInEditor(sourceFilename, 0);
    }

    /**
     * Open a source file in an editor, optionally going to a line number.
     *
     * @param file
     * @param line if greater than zero, go to this line number in file.
     */
    public static void openFileInEditor(File file, final int line)
    {
        Path filePath = new Path(file.getPath());
        try {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchPage activeWorkbenchPage =
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IFile ifile =
                            ResourcesPlugin.getWorkspace().getRoot()
                                            .getFileForLocation(filePath);
            IEditorPart editor = null;
            IFileStore fileOnLocalDisk = EFS.getLocalFileSystem().getStore(filePath);
            // The system external editor is used by default; only outside the Grace product is it
            // replaced by the registry choice for this file name.
            String editorId = "org.eclipse.ui.systemExternalEditor"; //$NON-NLS-1$
            if (!Platform.getProduct().getId().equals("com.ti.grace.product")) //$NON-NLS-1$
            {
                // for non-grace.product installations (such as running eclipse standalone) we
                // can extract the system-default editor id and use that editor to open the file,
                // otherwise the preference to open files in an external editor does not do anything.
                IEditorRegistry registry = workbench.getEditorRegistry();
                editorId = ViewPageSourceAction.getEditorId(registry, fileOnLocalDisk);
            }

            // A null IFile means the path lies outside the workspace, and such files open through
            // a store-based input without line navigation.
            if (ifile != null) {
                editor =
                                activeWorkbenchPage.openEditor(new FileEditorInput(ifile),
                                                editorId);
                if (line > 0 && editor != null) {
                    // The marker is temporary: it is created only to tell the editor the target
                    // line through IGotoMarker and is deleted right afterwards.
                    IMarker marker =
                                    ifile.createMarker("org.eclipse.core.resources.marker"); //$NON-NLS-1$
                    MarkerUtilities.setLineNumber(marker, line);
                    Object adapter = editor.getAdapter(IGotoMarker.class);
                    if (adapter != null) {
                        ((IGotoMarker) adapter).gotoMarker(marker);
                    }
                    marker.delete();
                }
            }
            else {
                // The editor returned here is not kept, so line navigation applies only to
                // workspace files.
                activeWorkbenchPage.openEditor(new TextFileEditorInput(fileOnLocalDisk),
                                editorId);
            }
        }
        catch (Exception e) {
            // Any failure, including a missing active window or page, is only printed and no
            // editor opens.
            e.printStackTrace();
        }
    }

    /**
     * Determine the ID of the editor used by the workbench to open the specified file with.
     *
     * @param registry The workbench's editor registry
     * @param file The file
     * @return the editor id
     */
    private static String getEditorId(IEditorRegistry registry, IFileStore file)
    {
        // Try to find the default editor...
        IEditorDescriptor descriptor = registry.getDefaultEditor(file.getName());
        // The lookup falls back in order from the file's default editor to the system in-place
        // editor, then the system external editor, and finally the plain text editor id.
        if (descriptor == null && registry.isSystemInPlaceEditorAvailable(file.getName())) {
            descriptor = registry.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
        }
        if (descriptor == null && registry.isSystemExternalEditorAvailable(file.getName())) {
            descriptor = registry.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
        }

        if (descriptor != null) {
            return descriptor.getId();
        }
        return "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
    }
}
