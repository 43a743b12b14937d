package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.rtsc.xdctools.model.cfgdata.CfgDataThread;
import org.eclipse.rtsc.xdctools.model.cfgdata.Command;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.elements.ConfigFile;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOpUndoContext;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOperationHistory;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;

import xdc.tools.Server;
import xdc.tools.ServerSocket;

/**
 * The session of one configuration editor: the configuration file, the document of its Source
 * tab, the script model, the configuration model and server of the last run, and the undo
 * history. Its job factory makes the jobs that run the script on the configuration server.
 */
public class CoreCfgSessionEditorImp {

    /** Command code that runs a function of the configuration on the server. */
    static final int EXEC_FXN = 5;

    private ModelPreferencesDelegate preferences;
    private ModelObjectFactory factory;
    private ConfigFile configFile;
    private IDocument document;
    private ConfigScriptFile scriptFile;
    private IConfigModel configModel;
    private Server server;
    private ConfigOperationHistory history = new ConfigOperationHistory();
    private ConfigOpUndoContext undoContext;
    private JobFactory jobFactory = new JobFactory();

    /** Makes the jobs that run the script; remembers the last one. */
    public class JobFactory {

        private CfgDataThread last;

        public CfgDataThread create(List<String> lines, IJobChangeListener jcl, ICfgSessionEditor editor,
                boolean breakAfterUserScript) {
            // the executable package is the package in the configuration file's root folder
            String pkgName = factory.getModelDB().getSpecDirectoryMap().get(configFile.getRoot().getPath());
            last = new CfgDataThread(lines, getFile().getAbsolutePath(),
                    configFile.getExecutableFile().getExeName(), pkgName, jcl, editor, breakAfterUserScript);
            return last;
        }

        /** Whether the last job made is still scheduled or running. */
        public boolean isRunning() {
            return last != null && last.getState() != Job.NONE;
        }
    }

    public CoreCfgSessionEditorImp(ModelPreferencesDelegate preferences, ModelObjectFactory factory) {
        this.preferences = preferences;
        this.factory = factory;
    }

    public ModelPreferencesDelegate getModelPreferences() {
        return preferences;
    }

    public ModelObjectFactory getModelObjectFactory() {
        return factory;
    }

    public JobFactory getJobFactory() {
        return jobFactory;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /** The undo context is named after the configuration file, so an editor keeps one history per file. */
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
        if (undoContext == null) {
            undoContext = new ConfigOpUndoContext(configFile.getFile().getAbsolutePath());
        }
    }

    public File getFile() {
        return configFile.getFile();
    }

    public String getFileName() {
        return getFile().getAbsolutePath();
    }

    public IDocument getDocument() {
        return document;
    }

    public void setDocument(IDocument document) {
        this.document = document;
    }

    public String getSourceText() {
        return document == null ? null : document.get();
    }

    /** Puts the text in the document, unless it holds that text already. */
    public void updateSourceText(String srcText) {
        if (document != null && !srcText.equals(document.get())) {
            document.set(srcText);
        }
    }

    public ConfigScriptFile getConfigScriptFile() {
        return scriptFile;
    }

    public void setConfigScriptFile(ConfigScriptFile scriptFile) {
        this.scriptFile = scriptFile;
    }

    public IConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(IConfigModel configModel) {
        this.configModel = configModel;
    }

    public Server getServer() {
        return server;
    }

    /** A new server ends the session of the previous one. */
    public void setServer(Server server) {
        if (this.server != null && this.server != server) {
            endCfgSession();
        }
        this.server = server;
    }

    public ConfigOpUndoContext getUndoContext() {
        return undoContext;
    }

    public String getUndoContextName() {
        return undoContext == null ? null : undoContext.getLabel();
    }

    public IOperationHistory getOperationHistory() {
        return history;
    }

    public void flushOperationHistory() {
        if (undoContext != null) {
            history.dispose(undoContext, true, true, false);
        }
    }

    /**
     * Runs a function of the configuration on the server: the command carries the map of
     * arguments; returns the server's reply, or null without a live server.
     */
    public Command runExecFxn(HashMap<String, String> config) {
        ServerSocket s = server == null ? null : server.getSocket();
        if (s == null || s.isServerDone()) {
            return null;
        }
        Command c = new Command(EXEC_FXN);
        c.getArgs().add(config);
        s.giveToServer(c);
        Object r = s.takeFromServer();
        return r instanceof Command ? (Command) r : null;
    }

    /** Stops the configuration server of the last run. */
    public void endCfgSession() {
        if (server != null) {
            ServerSocket s = server.getSocket();
            if (s != null && !s.isServerDone()) {
                server.stop();
            }
            server = null;
        }
    }

    public void dispose() {
        endCfgSession();
        flushOperationHistory();
        configModel = null;
        scriptFile = null;
        document = null;
    }
}
