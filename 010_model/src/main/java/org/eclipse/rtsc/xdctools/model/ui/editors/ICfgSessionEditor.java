package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.text.Document;
import org.eclipse.rtsc.xdctools.model.cfgdata.Command;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.elements.ConfigFile;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOpUndoContext;
import org.eclipse.rtsc.xdctools.model.ui.prefs.IModelPreferencesProvider;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

import xdc.tools.Server;

/**
 * An editor session of one configuration script: its file, document, script model, configuration
 * model, configuration server and undo history. The configuration editor implements it; the
 * script operations, the script bridge and the configuration job work through it.
 */
public interface ICfgSessionEditor extends IModelPreferencesProvider {

    public ConfigScriptFile getConfigScriptFile();

    public ConfigFile getConfigFile();

    public File getFile();

    public String getFileName();

    public Document getDocument();

    public IOperationHistory getOperationHistory();

    public ConfigOpUndoContext getUndoContext();

    public String getUndoContextName();

    /** Drops every operation of this session's undo context. */
    public void flushOperationHistory();

    /** Replaces the text of the session's document (the Source tab). */
    public void updateSourceText(String srcText);

    public String getSourceText();

    /**
     * Parses the script again and, unless validation is off, runs it on the configuration server.
     *
     * @param force  reset the script model fully
     * @param debug  run the configuration script under the debugger
     * @param jcl    told when the run ends (may be null)
     */
    public void refreshConfigModel(boolean force, boolean debug, IJobChangeListener jcl);

    public void setConfigModel(IConfigModel configModel);

    public Model getModel();

    public RTSCProjectProperties getRTSCProjectProperties();

    public Server getServer();

    public void setServer(Server server);

    public void endCfgSession();

    public Command runExecFxn(HashMap<String, String> config);
}
