/*
 * Builds a configuration editor that runs without a workbench, over a model read from the test
 * repository and a one-line script. The constructor parses the script and builds by hand the
 * configuration tree a run of it would produce. It makes that tree the model's owned root and
 * listens for model edits through a ScriptBridge. The overrides hand back its own history, undo
 * context, annotations and script. Source updates do nothing, and configuration refreshes are only
 * counted. usePreferences must be called before construction, and releasePreferences after the
 * tests.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.rtsc.xdctools.model.cfgdata.ConfigModel;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptBridge;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOpUndoContext;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOperationHistory;
import org.eclipse.ui.internal.util.PrefUtil;

import xdc.services.spec.Decl;
import xdc.services.spec.Unit;

/**
 * A configuration editor without a workbench: its session is a script using ui.dev.Clock over the test repository
 * gui/packages, and model edits reach the script through the editor's script bridge.
 */
public class PageTestEditor extends ProgramConfigurationEditor {
    /**
     * The parsed script that ScriptBridge rewrites on model edits. Tests read its lines to see an
     * edit arrive.
     */
    public final ConfigScriptFile script;
    final ConfigOperationHistory history = new ConfigOperationHistory();
    final ConfigOpUndoContext undoContext = new ConfigOpUndoContext("/proj/app.cfg");
    /**
     * Counts the calls to refreshConfigModel, which stand in for configuration runs.
     */
    public int runs;
    final IAnnotationModel annotations = new AnnotationModel();

    /**
     * Set only when usePreferences installed its own callback, so releasePreferences clears
     * nothing another test supplied.
     */
    private static boolean preferencesSet;

    /**
     * The editor's base class reads the workbench's preferences: without a workbench, a plain store (unless another
     * test of this run gave one already). releasePreferences takes back the one given here.
     */
    public static void usePreferences() {
        try {
            // The call throws AssertionFailedException when no UI callback is set yet. That case
            // alone installs the plain store.
            PrefUtil.getAPIPreferenceStore();
        } catch (AssertionFailedException notSet) {
            final PreferenceStore store = new PreferenceStore();
            PrefUtil.setUICallback(new PrefUtil.ICallback() {
                public IPreferenceStore getPreferenceStore() {
                    return store;
                }

                // A no-op, because the in-memory store is never persisted.
                public void savePreferences() {
                }
            });
            preferencesSet = true;
        }
    }

    public static void releasePreferences() throws Exception {
        if (preferencesSet) {
            // Reflection puts PrefUtil's callback and cached store back to null, so a later test
            // can install its own.
            for (String name : new String[] { "uiCallback", "uiPreferenceStore" }) {
                Field f = PrefUtil.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            preferencesSet = false;
        }
    }

    public PageTestEditor() throws Exception {
        // The repository root is three parents up from ui/dev/package.spec (dev, then ui, then
        // packages), the folder ModelDB reads packages from.
        File repo = new File(getClass().getResource("/gui/packages/ui/dev/package.spec").toURI())
                .getParentFile().getParentFile().getParentFile();
        model = new Model(new ModelDB(repo.getPath()));
        script = new ConfigScriptFile(this, null, "/proj/app.cfg", "app");
        script.getLines().addAll(List.of("var Clock = xdc.useModule('ui.dev.Clock');"));
        // The script is parsed before the model tree is built, so edits reported through the
        // bridge below find their statements.
        script.parseConfigFile(false);
        // the live tree a configuration run of the script gives (rate 100, enabled false), owned by the editor
        ModelDB db = model.getModelDB();
        ConfigModel cm = new ConfigModel();
        cm.setModelDB(db);
        model.getModelObjectFactory().setConfigModel(cm);
        // The tree has four levels: the app.cfg root, the ui.dev package, the ui.dev.Clock module,
        // and one node each for rate and enabled, typed from the module's config declarations.
        ConfigNode root = new ConfigNode("app.cfg", "app.cfg", null, null, null, true, cm);
        cm.setRootNode(root);
        ConfigNode pkg = new ConfigNode("ui.dev", "ui.dev", root, null, new Type("ui.dev", "Package", db.findPkg("ui.dev")), false, cm);
        Unit clock = (Unit) db.findModSpec("ui.dev.Clock");
        ConfigNode mod = new ConfigNode("ui.dev.Clock", "ui.dev.Clock", pkg, null, new Type("ui.dev.Clock", "Module", clock), true, cm);
        for (Object[] c : new Object[][] { { "rate", 100 }, { "enabled", false } }) {
            Decl.Config decl = (Decl.Config) ModelDB.find(clock.getConfigs(), (String) c[0]);
            new ConfigNode("ui.dev.Clock." + c[0], (String) c[0], mod, c[1], new Type(decl.getTypeName(), "Config", decl), false, cm);
        }
        ModelObjectRoot live = model.getModelObjectFactory().createRoot(root, ModelObject.LEVEL_ALL);
        // The editor owns the live root, and the model's root is replaced by it.
        live.setOwner(this);
        model.setRoot(live);
        // The bridge listens for model object changes and turns them into script edits. It is
        // added last, so building the tree above causes no script edits.
        model.addModelObjectChangeListener(new ScriptBridge(this));
    }

    /** The Source tab's annotations (no Source tab here). */
    @Override
    public IAnnotationModel getAnnotationModel() {
        return annotations;
    }

    @Override
    public ConfigScriptFile getConfigScriptFile() {
        return script;
    }

    @Override
    public IOperationHistory getOperationHistory() {
        return history;
    }

    @Override
    public ConfigOpUndoContext getUndoContext() {
        return undoContext;
    }

    @Override
    public void updateSourceText(String text) {
    }

    @Override
    public void refreshConfigModel(boolean force, boolean debug, IJobChangeListener listener) {
        // No configuration run happens. Tests check this count to see that one was requested.
        runs++;
    }
}
