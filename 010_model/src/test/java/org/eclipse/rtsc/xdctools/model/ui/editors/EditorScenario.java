package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.rtsc.xdctools.model.ui.views.PackageView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;

import xdc.tools.xgconf.modeldata.IModelData;

/**
 * The user's steps of WorkbenchEditorTest, once the workbench runs: a project "demo" over the test repository (and
 * the module pages' packages) holding app.cfg is opened in the configuration editor; modules are selected in the
 * Properties page's tree; a value is edited, and undone; modules are right-clicked in Available Products, one is used
 * from its menu; the script is saved with an error, then as it was; the Source page is hidden through the tabs' menu;
 * the editor is closed and opened again; with XDC tools installed, the project's settings get a new xdcRoot, which the
 * change listener reads again into the open editor. What each step shows is left in a system property, and the number
 * of open editors the editor registry reports at each of its events.
 */
public class EditorScenario implements Runnable {

    private final List<String> out = new ArrayList<>();

    private static <T> T ui(Callable<T> c) {
        AtomicReference<Object> r = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                r.set(e);
            }
        });
        if (r.get() instanceof Exception e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        T t = (T) r.get();
        return t;
    }

    private static List<String> pages(ProgramConfigurationEditor ed) throws Exception {
        Method m = MultiPageEditorPart.class.getDeclaredMethod("getContainer");
        m.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (CTabItem i : ((CTabFolder) m.invoke(ed)).getItems()) {
            texts.add(i.getText());
        }
        return texts;
    }

    /** Opens the file and waits until the run's configuration model is merged into the model tree and shown. */
    private ProgramConfigurationEditor open(IWorkbenchPage page, IFile cfg, String step) throws Exception {
        ProgramConfigurationEditor ed = ui(() -> (ProgramConfigurationEditor) IDE.openEditor(page, cfg,
                "org.eclipse.rtsc.xdctools.model.ui.editors.CCSConfigEditor"));
        String seen = null;
        for (int i = 0; i < 300 && (seen == null || !seen.contains("count=7")); i++) {
            Thread.sleep(100);
            seen = ui(() -> {
                ModelObject count = ed.getModel().get("pkg.Mod.count");
                return ed.getModel().isValidating() || count == null ? null
                        : step + ": count=" + count.getDisplayValue() + " live=" + (count.getConfigNode() != null) + (step.equals("opened")
                                ? " name=" + ed.getModel().get("pkg.Mod.name").getDisplayValue() : "");
            });
        }
        Thread.sleep(500); // the pages restored after the run
        String s = seen;
        out.add(ui(() -> s + " pages=" + pages(ed)));
        return ed;
    }

    private static void waitForLine(ProgramConfigurationEditor ed, String line) throws InterruptedException {
        for (int i = 0; i < 100 && !ui(() -> ed.getConfigScriptFile().getLines().contains(line)); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    private static void save(ProgramConfigurationEditor ed, String text) {
        ui(() -> {
            ed.getDocument().set(text);
            ed.doSave(new NullProgressMonitor());
            return null;
        });
    }

    /**
     * Shows the menu of a module of the Available Products view (the tree expanded until it holds the module) and
     * gives its Use entries; the entry of the text given is chosen.
     */
    private static List<String> menu(PackageView view, String module, String choose) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> entries = ui(() -> {
                TreeViewer viewer = ((FilteredTree) view.getCurrentPage().getControl()).getViewer();
                viewer.expandAll();
                List<TreeItem> items = new ArrayList<>(List.of(viewer.getTree().getItems()));
                for (int n = 0; n < items.size(); n++) {
                    TreeItem item = items.get(n);
                    items.addAll(List.of(item.getItems()));
                    if (item.getData() instanceof ModelObject mo && mo.getQualName().equals(module)) {
                        viewer.getTree().setSelection(item);
                        Menu menu = viewer.getTree().getMenu();
                        menu.notifyListeners(SWT.Show, new Event());
                        List<String> texts = new ArrayList<>();
                        for (MenuItem entry : menu.getItems()) {
                            if (entry.getText().startsWith("Use")) {
                                texts.add(entry.getText());
                            }
                            if (entry.getText().equals(choose)) {
                                entry.notifyListeners(SWT.Selection, new Event());
                            }
                        }
                        menu.notifyListeners(SWT.Hide, new Event());
                        return texts;
                    }
                }
                return null;
            });
            if (entries != null) {
                return entries;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < 600 && (!PlatformUI.isWorkbenchRunning()
                    || ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows().length) == 0); i++) {
                Thread.sleep(200);
            }
            File res = new File("target/test-classes");
            IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
            p.create(null);
            p.open(null);
            if (!p.getFolder(".settings").exists()) {
                p.getFolder(".settings").create(true, true, null);
            }
            String settings = "xdcPath=" + new File(res, "repo").getAbsolutePath() + ";"
                    + new File(res, "gui/packages").getAbsolutePath() + "\nxdcRoot=" + res.getAbsolutePath();
            p.getFile(".settings/org.eclipse.rtsc.xdctools.prefs").create(new ByteArrayInputStream(settings.getBytes()), true, null);
            IFile cfg = p.getFile("app.cfg");
            cfg.create(new FileInputStream(new File(res, "cfg/app.cfg")), true, null);
            IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());

            List<Integer> events = new ArrayList<>();
            CCSConfigEditorRegistry.getInstance()
                    .addChangeListener(() -> events.add(CCSConfigEditorRegistry.getInstance().getOpenEditors().size()));
            ProgramConfigurationEditor ed = open(page, cfg, "opened");
            // the Properties page: the address bar names the module selected in its tree
            out.add("address bar: " + ui(() -> {
                PackagePropertiesPage props = (PackagePropertiesPage) ed.getPropertiesPage();
                Field bar = AbstractPropertiesPage.class.getDeclaredField("addressBar");
                bar.setAccessible(true);
                List<String> names = new ArrayList<>();
                for (String module : List.of("pkg.Impl", "pkg.Mod")) {
                    for (ModelObject m : ed.getModel().getRoot().getChildren()) {
                        if (m.getName().equals(module)) {
                            props.getTreeViewer().setSelection(new StructuredSelection(m));
                            names.add(((AddressBarWidget.IAddressBarContribution) ((AddressBarWidget) bar.get(props))
                                    .getInput()).getDisplayName());
                        }
                    }
                }
                return names;
            }));
            // a value edited on the module under its package (not the object the model resolves the name to): the
            // configuration server runs the statement CfgBridge builds, the script changes once; then Undo
            List<String> errors = new ArrayList<>();
            ILogListener log = (status, plugin) -> errors.add(status.getMessage());
            Platform.addLogListener(log);
            IModelData run = ui(() -> (IModelData) ed.getModel().get("pkg.Mod").getConfigNode().getValue());
            ui(() -> {
                for (ModelObject pkg : ed.getModel().getRoot().getChildren()) {
                    for (ModelObject m : pkg.getName().equals("pkg") ? pkg.getChildren() : List.<ModelObject>of()) {
                        for (ModelObject c : m.getName().equals("Mod") ? m.getChildren() : List.<ModelObject>of()) {
                            if (c.getName().equals("count")) {
                                c.setPropertyValue("currentvalue", 9);
                            }
                        }
                    }
                }
                return null;
            });
            waitForLine(ed, "Mod.count = 9;");
            int undo = ui(() -> ed.getOperationHistory().getUndoHistory(ed.getUndoContext()).length);
            ui(() -> ed.getOperationHistory().undo(ed.getUndoContext(), null, null));
            waitForLine(ed, "Mod.count = 7;");
            Platform.removeLogListener(log);
            out.add("edited: server count=" + run.get("count") + " undo " + undo + " undone "
                    + ui(() -> ed.getConfigScriptFile().getLines().contains("Mod.count = 7;")) + " errors " + errors);
            // Available Products: each module's menu (right-clicked in turn) offers Use for a module the script does
            // not use and names it; Use Other adds its line in one undo step
            PackageView view = ui(() -> (PackageView) page.showView("org.eclipse.rtsc.xdctools.model.ui.views.packageView"));
            List<String> menus = new ArrayList<>();
            for (String module : List.of("pkg.Mod", "ui.dev.Clock", "ns.sub.Other")) {
                menus.add(module + " " + menu(view, module, null));
            }
            int before = ui(() -> ed.getOperationHistory().getUndoHistory(ed.getUndoContext()).length);
            menu(view, "ns.sub.Other", "Use Other");
            waitForLine(ed, "var Other = xdc.useModule('ns.sub.Other');");
            out.add("products menus: " + menus + " used " + ui(() -> ed.getConfigScriptFile().getLines()
                    .contains("var Other = xdc.useModule('ns.sub.Other');")) + " undo "
                    + (ui(() -> ed.getOperationHistory().getUndoHistory(ed.getUndoContext()).length) - before));
            ui(() -> ed.getOperationHistory().undo(ed.getUndoContext(), null, null));
            waitForLine(ed, "Mod.count = 7;"); // there already: the wait lets the undo's run end before the save
            // the script with an error, saved: the module's entries, each once; then the script as it was, saved
            String text = Files.readString(new File(res, "cfg/app.cfg").toPath());
            save(ed, text + "Mod.bogus = 5;\n");
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < 100 && !entries.contains("bogus"); i++) {
                Thread.sleep(100);
                entries = ui(() -> {
                    List<String> names = new ArrayList<>();
                    for (ModelObject m : ed.getModel().getRoot().getChildren()) {
                        if (!ed.getModel().isValidating() && m.getName().equals("pkg.Mod")) {
                            m.getChildren().forEach(c -> names.add(c.getName()));
                        }
                    }
                    return names;
                });
            }
            out.add("error saved: pkg.Mod " + entries);
            save(ed, text);
            // the tabs' menu: uncheck Source
            out.add(ui(() -> {
                Method m = MultiPageEditorPart.class.getDeclaredMethod("getContainer");
                m.setAccessible(true);
                Menu menu = ((CTabFolder) m.invoke(ed)).getMenu();
                menu.notifyListeners(SWT.Show, new Event());
                for (MenuItem item : menu.getItems()) {
                    if (item.getText().equals("Source")) {
                        item.setSelection(false);
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
                return "hidden Source: pages=" + pages(ed);
            }));
            ui(() -> page.closeEditor(ed, false));
            ProgramConfigurationEditor again = open(page, cfg, "reopened");
            out.add("registry events: open editors " + events);
            // with XDC tools installed, a new xdcRoot in the project's settings is read again into the open editor
            File tools = new File("target/products/xdctools");
            tools.mkdirs();
            Files.writeString(new File(tools, "product.xml").toPath(), "<product type=\"xdctools\" name=\"XDCtools\" version=\"3.25.0\"/>");
            System.setProperty("rtsc.products.dir", tools.getParent());
            try {
                p.getFile(".settings/org.eclipse.rtsc.xdctools.prefs").setContents(new ByteArrayInputStream(
                        (settings.substring(0, settings.indexOf("xdcRoot=")) + "xdcRoot=" + tools.getAbsolutePath()).getBytes()), true, false, null);
                out.add("settings changed: xdcRoot=" + new File(again.getRTSCProjectProperties().getXdcRoot()).getName());
            } finally {
                System.clearProperty("rtsc.products.dir");
            }
        } catch (Throwable t) {
            out.add(t.toString());
            t.printStackTrace();
        } finally {
            System.getProperties().put(getClass().getName(), out);
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
        }
    }
}
