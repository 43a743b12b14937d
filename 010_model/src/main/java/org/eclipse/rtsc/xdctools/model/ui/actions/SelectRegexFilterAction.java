/*
 * A tool bar combo whose text is compiled as a regular expression and applied by a viewer filter,
 * which the constructor adds to the package tree. Only ModelPackage elements are filtered, by a
 * match on the whole name; setEnabled switches the filtering off or on and refreshes the viewer.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewerAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tool bar combo of the package view: a regular expression; only packages whose names match
 * it are shown. Disabled (no filtering) while the view's filters are suppressed.
 */
public class SelectRegexFilterAction extends ControlContribution {

    public static final String ID = "org.eclipse.rtsc.xdctools.model.ui.actions.SelectRegexFilterAction";

    private ModelPreferencesDelegate preferences;
    private ModelObjectTreeViewerAdapter viewer;
    private Combo combo;
    private boolean enabled = true;
    /**
     * Starts with ".*", which every name matches, so nothing is hidden before the combo is used.
     */
    private Pattern pattern = Pattern.compile(".*");
    private final ViewerFilter filter = new ViewerFilter() {
        @Override
        public boolean select(Viewer v, Object parent, Object element) {
            // matches() needs the whole name to match: "ti\..*" keeps "ti.sysbios", but "sysbios"
            // hides it. Non-package elements always pass.
            return !enabled || !(element instanceof ModelPackage) || pattern.matcher(((ModelObject) element).getName()).matches();
        }
    };

    public SelectRegexFilterAction(ModelPreferencesDelegate preferences, ModelObjectTreeViewerAdapter viewer) {
        super(ID);
        this.preferences = preferences;
        this.viewer = viewer;
        viewer.getViewer().addFilter(filter);
    }

    @Override
    protected Control createControl(Composite parent) {
        combo = new Combo(parent, SWT.DROP_DOWN);
        combo.setItems(new String[] { ".*" });
        combo.setText(pattern.pattern());
        combo.setToolTipText("Show the packages whose names match this regular expression");
        combo.setEnabled(enabled);
        combo.addModifyListener(e -> {
            // Each edit recompiles the text and refreshes the viewer; an invalid partial
            // expression such as "ti.(" throws, and the previous pattern stays in force.
            try {
                pattern = Pattern.compile(combo.getText());
                viewer.getViewer().refresh();
            } catch (PatternSyntaxException ex) {
                // keeps the last valid expression until this one is complete
            }
        });
        return combo;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (combo != null && !combo.isDisposed()) {
            combo.setEnabled(enabled);
        }
        // The refresh runs even before the combo exists, because the filter reads enabled
        // directly.
        viewer.getViewer().refresh();
    }
}
