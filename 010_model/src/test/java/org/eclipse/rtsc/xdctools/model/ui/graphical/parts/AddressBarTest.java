/*
 * Builds a small product tree (Device holding System, which holds Timing with Timer and Clock,
 * plus Home), registers it in a Model as a product view repository, and checks the address bar
 * over it. The content provider resolves dotted folder paths. The widget shows one link per path
 * segment plus drop-down arrow buttons. Picking a link fires the open listener with that folder
 * and closes any open drop-down.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget.IAddressBarContribution;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.IAddressBarContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class AddressBarTest {

    @Test
    void addressBarShowsTheProductTreeAndOpensWhatIsPicked() {
        ProductDescriptor device = new ProductDescriptor("Device", null, "ti.Home");
        ProductDescriptor system = new ProductDescriptor("System", null, null);
        ProductDescriptor timing = new ProductDescriptor("Timing", null, null);
        timing.getProdDescArray().add(new ProductDescriptor("Timer", "ti.Timer", null));
        timing.getProdDescArray().add(new ProductDescriptor("Clock", "ti.Clock", null));
        system.getProdDescArray().add(timing);
        device.getProdDescArray().add(system);
        device.getProdDescArray().add(new ProductDescriptor("Home", "ti.Home", null));
        Model model = new Model(new ModelDB());
        model.addProductViewRepository(new ProductViewRepository("ti.mcu", null, device));

        IAddressBarContentProvider provider = new AddressBarContentProvider.Factory(model).create();
        // A folder path is the display names from the top descriptor joined by dots, and
        // getFolderName gives the same path back.
        IAddressBarContribution folder = provider.findFolder("Device.System.Timing");
        assertEquals("Device.System.Timing", AddressBarContentProvider.getFolderName(folder));
        // Skipping the System level gives null, because each segment must name a child of the
        // segment before it.
        assertNull(provider.findFolder("Device.Timing"));

        Shell shell = new Shell(Display.getDefault());
        try {
            AddressBarWidget bar = new AddressBarWidget(shell, SWT.H_SCROLL, null);
            // The provider is set before the input, which the widget then renders as segments.
            bar.setAddressBarContentProvider(provider);
            List<Object> opened = new ArrayList<>();
            bar.addOpenListener(e -> opened.add(((IStructuredSelection) e.getSelection()).getFirstElement()));
            bar.setInput(folder);

            List<String> labels = new ArrayList<>();
            List<Link> links = new ArrayList<>();
            List<Button> arrows = new ArrayList<>();
            // Links and Buttons are gathered in child order, so labels and arrows keep the
            // widget's left-to-right order.
            for (Control c : ((org.eclipse.swt.widgets.Composite) bar.getControl()).getChildren()) {
                if (c instanceof Link) {
                    labels.add(((Link) c).getText());
                    links.add((Link) c);
                } else if (c instanceof Button) {
                    arrows.add((Button) c);
                }
            }
            // There is one link per level, root included, ending at the input folder.
            assertEquals(List.of("<a>root</a>", "<a>Device</a>", "<a>System</a>", "<a>Timing</a>"), labels);

            // "System" holds only "Timing", which is no module: its drop-down lists Timing's modules
            arrows.get(2).notifyListeners(SWT.Selection, new Event());
            // The drop-down shell exists while it is open, and its first child is the tree of
            // choices.
            Tree tree = (Tree) bar.getDropDownShell().getChildren()[0];
            List<String> items = new ArrayList<>();
            for (TreeItem item : tree.getItems()) {
                items.add(item.getText());
            }
            // Items come sorted by name, so Clock comes before Timer even though Timer was added
            // first.
            assertEquals(List.of("Clock", "Timer"), items);

            // Link 1 is Device, and selecting it opens that folder.
            links.get(1).notifyListeners(SWT.Selection, new Event());
            IAddressBarContribution picked = (IAddressBarContribution) opened.get(0);
            assertEquals("Device", picked.getDisplayName());
            // Opening a folder closes the drop-down, so no drop-down shell remains.
            assertNull(bar.getDropDownShell());
        } finally {
            shell.dispose();
        }
    }
}
