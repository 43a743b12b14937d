package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

/**
 * The model objects' context menu entries of an editor: use a module, stop using it, help.
 */
public class PopupMenuContributions {

    private UseModuleAction useAction;
    private DeleteModuleAction deleteAction;
    private HelpAccessAction helpAction;
    private IActionTargetProvider helpTargetProvider;

    public PopupMenuContributions(ProgramConfigurationEditor editor) {
        useAction = new UseModuleAction(editor);
        deleteAction = new DeleteModuleAction(editor);
        helpAction = new HelpAccessAction(editor.getModelPreferences());
    }

    public void setTargetProvider(IActionTargetProvider provider) {
        useAction.setTargetProvider(provider);
        deleteAction.setTargetProvider(provider);
        helpAction.setTargetProvider(helpTargetProvider != null ? helpTargetProvider : provider);
    }

    /**
     * @param forHelp help works on these targets too (else on the help target provider's)
     */
    public void setTargetProvider(IActionTargetProvider provider, boolean forHelp) {
        useAction.setTargetProvider(provider);
        deleteAction.setTargetProvider(provider);
        if (forHelp) {
            helpAction.setTargetProvider(provider);
        }
    }

    /** Help then works on the objects of this provider (else on the targets). */
    public void setHelpTargetProvider(IActionTargetProvider provider) {
        helpTargetProvider = provider;
        helpAction.setTargetProvider(provider);
    }

    /** The action of the id, or null. */
    public AbstractModelObjectAction getAction(String id) {
        for (AbstractModelObjectAction a : new AbstractModelObjectAction[] { useAction, deleteAction, helpAction }) {
            if (a.getId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    public void fillContextMenu(IMenuManager manager) {
        fillContextMenu(manager, true);
    }

    /**
     * Adds the applicable entries to the groups "group.edit" and "group.rest" (made if missing).
     *
     * @param editorMenu  in an editor's menu "stop using" is offered too
     */
    public void fillContextMenu(IMenuManager manager, boolean editorMenu) {
        for (String group : new String[] { "group.edit", "additions", "group.rest" }) {
            if (manager.find(group) == null) {
                manager.add(group.equals("additions") ? new GroupMarker(group) : new Separator(group));
            }
        }
        if (useAction.isApplicable()) {
            manager.appendToGroup("group.edit", useAction);
        }
        if (editorMenu && deleteAction.isApplicable()) {
            manager.appendToGroup("group.edit", deleteAction);
        }
        if (helpAction.isApplicable()) {
            manager.appendToGroup("group.rest", helpAction);
        }
    }
}
