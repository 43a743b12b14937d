/*
 * Builds a tree of address-bar elements from the model's product view repositories and serves it
 * to an address bar as children, parents, labels and tooltips. A Factory listens to the model and
 * rebuilds its shared root once product view computation finishes, then notifies listeners. Every
 * provider the factory creates reads that same root and model. Navigation hides single-child
 * folders without a module: getChildren and hasChildren skip down through them, and getParent
 * skips up past them. Repositories that another repository's home descriptor links to are kept out
 * of the root's visible children. attachContribution grafts an external element so it appears as
 * the parent of the tree's top.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget.IAddressBarContribution;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.IAddressBarContentProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Provides content (root, module, functions) for an <code>AddressBar</code>.
 */
public class AddressBarContentProvider implements IAddressBarContentProvider {

    /**
     * Always true, so getParent always skips the parents that skipParent marks.
     */
    private static final boolean hideSingletonFolders = true;

    /**
     * Owns the model and the current root. The root is replaced on every rebuild, so it is read
     * through the factory each time rather than cached here.
     */
    private Factory parentFactory;

    /**
     * Root of a grafted contribution. getParent reports attachee wherever this element would be
     * the parent.
     */
    private AddressBarWidget.IAddressBarContribution attachedElement;
    /**
     * Element that attachedElement hangs under. The label and tooltip providers show
     * attachedElement's texts for it. It is null whenever attachedElement is null.
     */
    private AddressBarWidget.IAddressBarContribution attachee;

    /** Change listeners */
    HashSet<IChangedListener> changedListeners;
    
    /**
     * Children live in a TreeSet ordered by case-insensitive display name. A TreeSet treats
     * compareTo returning 0 as a duplicate, so after "Alpha" is added a sibling named "alpha" is
     * not stored.
     */
    private static class AddressBarContentElement implements IAddressBarContribution, Comparable<IAddressBarContribution> {

        private String name;
        private String moduleName;
        private IAddressBarContribution parent;
        protected TreeSet<IAddressBarContribution> children;

        AddressBarContentElement(ProductDescriptor prodDesc) {
            this.name = prodDesc.getElementName();
            this.moduleName = prodDesc.getModuleName();
        }

        /**
         * Used for the root, so moduleName stays null.
         */
        AddressBarContentElement(String name) {
            this.name = name;
        }
        
        // case-insensitive ordering by display name
        public int compareTo(IAddressBarContribution another) {
            return name.toLowerCase().compareTo(another.getDisplayName().toLowerCase());
        }

        /**
         * isPrivate is ignored here, and the root overrides this to keep private children apart.
         * The child set is created lazily, so children stays null for leaves.
         */
        void addChild(AddressBarContentElement child, boolean isPrivate) {
            if (children == null)
                children = new TreeSet<IAddressBarContribution>();
            children.add(child);
            child.parent = this;
        }

        /**
         * Hook that lets the root create repository-level elements for its direct children.
         */
        protected AddressBarContentElement createChild(ProductDescriptor childProdDesc) {
            return new AddressBarContentElement(childProdDesc);
        }

        /**
         * Recursive: creates the element, attaches it, then walks the descriptor's own children
         * beneath it. A null descriptor adds nothing.
         */
        void addChild(ProductDescriptor childProdDesc, boolean isPrivate) {
            if (childProdDesc != null) {
                // create the element for this descriptor
                AddressBarContentElement childCBE = createChild(childProdDesc);
                addChild(childCBE, isPrivate);
                
                ArrayList<ProductDescriptor> children = childProdDesc.getProdDescArray();
                if (children != null) {
                    for (ProductDescriptor myChild : children) {
                        // check to see if this module can be pruned from the list
                        boolean skip = false;

                        String childModuleName = myChild.getModuleName();
                        String childHomeModule = myChild.getHomeModule();
                        
                        // if the child's home module and module name match
                        // the child's name should be coalesced with this module
                        
                        if (childHomeModule != null &&
                                childModuleName != null &&
                                childHomeModule.compareTo(childModuleName) == 0) {
                            // so assign homeModule to the childCBE
                            if (childCBE.moduleName == null) {
                            }
                            childCBE.moduleName = childHomeModule;
                            skip = true;
                        }
                        else if (childModuleName != null &&
                                childModuleName.compareTo("undefined") == 0)
                            skip = true;
                        
                        if (skip == false) {
                            // Grandchildren are added under childCBE with isPrivate false, so
                            // privacy only applies at the root level.
                            childCBE.addChild(myChild, false);
                        }
                    }
                }
            }
        }      
        
        public IAddressBarContribution[] getChildren() {
            // Returns null, not an empty array, when there are no children. Otherwise it returns a
            // new array in sorted order.
            return children == null ? null : children.toArray(new IAddressBarContribution[children.size()]);
        }

        public int childCount() {
            return children == null ? 0 : children.size();
        }

        public IAddressBarContribution getParent() {
            return parent;
        }

        public void setParent(IAddressBarContribution parent) {
            this.parent = parent;
        }

        
        /**
         * Determines whether this model element don't need to be
         * displayed at the current view level and can be skipped. This is
         * true if this model element has a parent and this parent contains
         * only this child and that child do not represent a module.
         */
        public boolean skipParent() {
            // Used by the provider's getParent when this element turns up as a parent. childCount
            // is asked of the parent through the interface, so a hidden-root wrapper answers with
            // its own count.
            if (parent != null &&
                    parent.childCount() == 1 &&
                    moduleName == null) {
                return true;
            }

            return false;
        }

        /**
         * When true, the provider shows the single child's children in place of this element's
         * own.
         */
        public boolean skipChildren() {
            if (children != null &&
                    children.size() == 1) {
                IAddressBarContribution child = children.first(); // Get object at index 0
                return child.getModuleName() == null;
            }

            return  false;
        }

        public String getDisplayName() {
            return name;
        }

        /**
         * Depth-first search: this element first, then children in sorted order, returning the
         * first match. The argument must be non-null whenever an element on the way has a module
         * name, since compareTo is called with it.
         */
        IAddressBarContribution findModule(String moduleName) {
            if (this.moduleName != null && this.moduleName.compareTo(moduleName) == 0)
                return this;

            if (children != null) {
                for (IAddressBarContribution element : children) {
                    if (element instanceof AddressBarContentElement) {
                        IAddressBarContribution result = ((AddressBarContentElement)element).findModule(moduleName);
                        if (result != null)
                            return result;
                    }
                }                   
            }

            return null;
        }

        /**
         * Searches direct children only, with an exact, case-sensitive name match.
         */
        protected IAddressBarContribution findChildByName(String name) {
            if (children != null) {
                for (IAddressBarContribution element : children) {
                    if (element instanceof AddressBarContentElement) {
                        if (name.compareTo(((AddressBarContentElement)element).name) == 0)
                            return element;

                    }
                }                   
            }

            return null;
        }

        public String toString() {
            return getDisplayName();
        }

        /**
         * @return String that will be used as a tooltip for this object
         */
        public String getTooltip() {
            // Folder elements have no module, so their tooltip is null.
            return moduleName;
        }

        /**
         * Returns qualified name of an object associated with this object
         * @return Returns the objectName.
         */
        public String getModuleName() {
            return moduleName;
        }
    }

    private class TooltipProvider extends LabelProvider {

        public String getText(Object obj) {
            // The attach element borrows the grafted root's tooltip.
            if (attachee == obj) {
                return attachedElement.getTooltip();
            }
            else if (obj instanceof IAddressBarContribution) {
                if (obj instanceof AddressBarContentElement) {
                    String name = ((AddressBarContentElement)obj).getModuleName();
                    // The model is read from the factory at call time, so a replaced model is seen
                    // at once. Elements without a module, or whose module the model does not know,
                    // fall back to the contribution's own tooltip.
                    ModelObject object = (name == null) ? null : parentFactory.model.get(name);
                    if (object != null) {
                        return object.getHoverText();
                    }
                }
                
                return ((IAddressBarContribution)obj).getTooltip();
            }

            return obj.toString();
        }
    }

    private class LabelTextProvider extends LabelProvider {
        public String getText(Object obj) {
            // The attach element is shown under the grafted root's name.
            if (obj == attachee) {
                return attachedElement.getDisplayName();
            }

            if (obj instanceof IAddressBarContribution)
                return ((IAddressBarContribution)obj).getDisplayName();

            return obj.toString();
        }
    }

    
    /**
     * Top-level repository elements are never skipped on the way up, so every parent chain stops
     * at its repository even when the root holds only that one repository.
     */
    private static class RepositoryAddressBarContentElement extends AddressBarContentElement {
        RepositoryAddressBarContentElement(ProductDescriptor prodDesc) {
            super(prodDesc);
        }
        @Override
        public boolean skipParent() {
            return false;
        }
    }
    
    /**
     * The root never collapses into its only child, and its direct children are created as
     * repository elements.
     */
    private static class RootAddressBarContentElement extends AddressBarContentElement {
       
        /**
         * Private repositories, kept out of the visible children but still searched by findModule
         * and findChildByName.
         */
        private ArrayList<IAddressBarContribution> hiddenChildren;

        RootAddressBarContentElement(String name) {
            super(name);
        }
        
        @Override
        public boolean skipChildren() {
            return false;
        }

        
        protected AddressBarContentElement createChild(ProductDescriptor childProdDesc) {
            return new RepositoryAddressBarContentElement(childProdDesc);
        }

        @Override
        void addChild(AddressBarContentElement child, boolean isPrivate) {
            // A private child is not added to the sorted set. Its parent becomes a wrapper that
            // presents the root with this child among its children.
            if (isPrivate) {
                if (hiddenChildren == null)
                    hiddenChildren = new ArrayList<IAddressBarContribution> ();

                hiddenChildren.add(child);
                child.setParent(new HiddenRootAddressBarContentElement(child));
            }
            else {
                super.addChild(child, isPrivate);
            }
        }
        
        /**
         * Mirrors the root's name, tooltip, module and parent, but its children are the root's
         * visible children plus one hidden child. Navigating up from a private repository
         * therefore shows it beside the public ones.
         */
        private class HiddenRootAddressBarContentElement implements IAddressBarContribution {

            private IAddressBarContribution hiddenChild;
            
            private HiddenRootAddressBarContentElement(IAddressBarContribution hiddenChild) {
                this.hiddenChild = hiddenChild;
            }

            
            public IAddressBarContribution[] getChildren() {
                return RootAddressBarContentElement.this.getChildren(hiddenChild);
            }

            public int childCount() {
                // Kept consistent with the array built by getChildren(hiddenChild): the visible
                // count plus the hidden child.
                return 1 + RootAddressBarContentElement.this.childCount();
            }

            public IAddressBarContribution getParent() {
                return RootAddressBarContentElement.this.getParent();
            }

            /**
             * Reparenting is ignored, so this wrapper's parent always follows the root's.
             */
            public void setParent(IAddressBarContribution newParent) {
                // Ignore...
                RootAddressBarContentElement.this.getModuleName();
            }

            public String getModuleName() {
                return RootAddressBarContentElement.this.getModuleName();
            }

            public String getDisplayName() {
                return RootAddressBarContentElement.this.getDisplayName();
            }

            public String getTooltip() {
                return RootAddressBarContentElement.this.getTooltip();
            }
        }
        
        
        private IAddressBarContribution[] getChildren(IAddressBarContribution hiddenChild) {
            // With visible children A and B and hidden child P, the result is [A, B, P]. The
            // hidden child always comes last, outside the sorted order.
            IAddressBarContribution[] result = new IAddressBarContribution[super.childCount() + 1];

            int n = 0;
            for (IAddressBarContribution c : children) {
                result[n++] = c;
            }
            
            result[n] = hiddenChild;

            return result;
        }

        IAddressBarContribution findModule(String moduleName) {
            // Visible children are searched first, then hidden ones in the order they were added.
            IAddressBarContribution module = super.findModule(moduleName);
            
            if (module == null && hiddenChildren != null) {
                for (IAddressBarContribution child : hiddenChildren) {
                    if (child instanceof AddressBarContentElement) {
                        IAddressBarContribution result = ((AddressBarContentElement)child).findModule(moduleName);
                        if (result != null)
                            return result;
                    }
                }  
            }
            
            return module;
        }
        
        /**
         * Same order as findModule: the visible folders, then the hidden ones by exact name.
         */
        protected IAddressBarContribution findChildByName(String name) {
            IAddressBarContribution folder = super.findChildByName(name);
            
            if (folder == null && hiddenChildren != null) {
                for (IAddressBarContribution child : hiddenChildren) {
                    if (child instanceof AddressBarContentElement) {
                        if (name.compareTo(((AddressBarContentElement)child).name) == 0)
                            return child;

                    }
                }                   
            }
            
            return folder;
        }
    }

    /**
     * Instances come only from Factory.create, so every provider shares its factory's tree.
     */
    private AddressBarContentProvider(Factory parentFactory) {
        this.parentFactory = parentFactory;
    }

    /**
     * Stays null while the first rebuild waits for product view computation to finish.
     */
    private AddressBarContentElement getRoot() {
        return parentFactory.root;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IAddressBarContribution) {
            // Collapsing repeats: for folder X whose only child Y has no module, X shows Y's
            // children. If Y collapses in the same way, the walk goes on further down.
            if (parentElement instanceof AddressBarContentElement
                    && ((AddressBarContentElement)parentElement).skipChildren())
                return getChildren(((AddressBarContentElement)parentElement).children.first());

            return ((IAddressBarContribution)parentElement).getChildren();
        }

        return null;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Top-level elements follow the same collapsing as any other children.
        return getChildren(inputElement);
    }

    @Override
    public Object getParent(Object element) {
        Object parent = null;

        if (element instanceof IAddressBarContribution) {

            parent = ((IAddressBarContribution)element).getParent();

            // skip parents that only wrap a single non-module child
            if (hideSingletonFolders && parent != null && parent instanceof IAddressBarContribution) {
                if (parent instanceof AddressBarContentElement
                        && ((AddressBarContentElement)parent).skipParent())
                    parent = getParent(parent);
            }
        }

        // Swapping the grafted root for attachee makes the tree's top element appear to live under
        // the external element.
        return parent == attachedElement ? attachee : parent;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IAddressBarContribution) {
            // Uses the same collapse rule as getChildren, so the expand state matches the children
            // actually shown.
            if (element instanceof AddressBarContentElement
                    && ((AddressBarContentElement)element).skipChildren())
                return hasChildren(((AddressBarContentElement)element).children.first());

            if (((IAddressBarContribution)element).childCount() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * A new provider is made on each call. The inner classes read this provider's attach fields
     * live.
     */
    public LabelProvider getLabelProvider() {
        return new LabelTextProvider();
    }

    public LabelProvider getTooltipProvider() {
        return new TooltipProvider();
    }

    public IAddressBarContribution findElement(ModelObject obj) {
        // Null maps to "" so findModule never receives null. A root that has not been built yet
        // gives null.
        String objName = (obj == null) ? "" : obj.getQualName(); //$NON-NLS-1$

        return (getRoot() == null) ? null : getRoot().findModule(objName);
    }

    public void attachContribution(IAddressBarContribution addressBarElement, IAddressBarContribution addressBarElementRoot) {
        // Passing a null root detaches the graft by clearing both fields.
        this.attachee = (addressBarElementRoot == null) ? null : addressBarElement;
        this.attachedElement = addressBarElementRoot;
        if (addressBarElementRoot != null && addressBarElement != null)
            addressBarElementRoot.setParent(addressBarElement);
    }

    public IAddressBarContribution findFolder(String folderName) {

        // Each dotted segment is matched against direct children, starting at the root and
        // matching case exactly. "a.b" finds root's child "a", then its child "b". Any missing
        // segment gives null.
        String[] names = folderName.split("\\."); //$NON-NLS-1$
        IAddressBarContribution folder = getRoot();

        if (names == null || folder == null)
            return folder;

        for (String name : names) {
            IAddressBarContribution subFolder = null;

            if (folder instanceof AddressBarContentElement)
                subFolder = ((AddressBarContentElement)folder).findChildByName(name);

            if (subFolder == null)
                return null; // folder not found

            folder = subFolder;
        }
        
        return folder; 
    }

    public static String getFolderName(IAddressBarContribution ao) {
        // Builds the dotted path that findFolder accepts, leaving out the root, which has no
        // parent. For root → a → b, b gives "a.b". It walks raw parents, not the provider's
        // skipped ones.
        IAddressBarContribution parent = ao.getParent();
        if (parent != null &&
                parent.getParent() != null) { // the root's name is not part of folder names
            return getFolderName(parent) + "." + ao.getDisplayName(); //$NON-NLS-1$
        }
        else {
            return ao.getDisplayName();
        }
    }


    // IAddressBarContentProvider
    
    public void addChangedListener(IChangedListener listener) {
        // A local copy is kept so dispose can unregister these listeners from the factory, which
        // is the one that fires them.
        if (changedListeners == null)
            changedListeners = new HashSet<IChangedListener>();

        changedListeners.add(listener);
        // ask factory, which may be keeping track of these things
        parentFactory.addChangedListener(listener);
    }

    public void removeChangedListener(IChangedListener listener) {
        if (changedListeners != null)
            changedListeners.remove(listener);

        parentFactory.removeChangedListener(listener);
    }

    /**
     * Unregisters from the factory only. The local set is left as it is.
     */
    public void dispose() {
        if (changedListeners != null) {
            for (IChangedListener listener : changedListeners) {
                parentFactory.removeChangedListener(listener);
            }
        }
    }



    /**
     * This class provides <code>IAddressBarContentProvider</code> objects
     * for AddressBars.
     */
    public static class Factory implements IPropertyChangeListener {

        private Model model;

        private AddressBarContentElement root;

        /**
         * Fired after every rebuild of root.
         */
        HashSet<IChangedListener> changedListeners;

        public Factory(Model model) {
            setModel(model);
        }

        private void setModel(Model model) {
            // Setting the same model again does nothing. Otherwise the listener moves to the new
            // model and the tree is rebuilt now, unless product view computation is running, in
            // which case propertyChange rebuilds it later. A null model gives an empty root.
            if (this.model != model) {
                if (this.model != null) {
                    this.model.removePropertyChangeListener(this);
                }

                this.model = model;
                if (model != null) {
                    model.addPropertyChangeListener(this);
                }

                if (model == null || model.isComputingProductView() == false)
                    updateFromModel();
            }
        }

        public void propertyChange(final PropertyChangeEvent evt) {
            // Reacts only when computingProductView has changed and computation has finished. The
            // rebuild is queued on the display thread with asyncExec, so it runs later on the UI
            // thread whatever thread sent the event.
            if (evt.getProperty().equals("computingProductView") && model != null && model.isComputingProductView() == false) { //$NON-NLS-1$
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        updateFromModel();
                    }
                });
            }
        }

        /**
         * Fill in list of content based on current data
         */
        final void updateFromModel() {
            // A fresh root replaces the old one. Providers see it through getRoot, while elements
            // already taken from the old tree stay detached from it.
            root = new RootAddressBarContentElement("root"); //$NON-NLS-1$

            if (model != null) {
                ProductViewRepository[] prodReps = model.getProductViewRepositories();

                if (prodReps != null) {
                    // we want to compute the private repositories that are linked to through
                    // their home descriptors
                    HashSet<String> privateProducts = null;

                    // First pass: collect every id linked from any home descriptor into one set.
                    // Second pass: a repository whose product id is in that set is private. If A's
                    // home descriptor links to "p2" and B's id is "p2", B becomes a hidden child
                    // of the root.
                    for (ProductViewRepository prodRep : prodReps) {
                        ProductDescriptor prodDesc = prodRep.getHomeDescriptor();
                        Set<String> links = prodDesc == null ? null : prodDesc.getLinksToArray();
                        if (links != null) {
                            if (privateProducts == null)
                                privateProducts = new HashSet<String>(links);
                            else
                                privateProducts.addAll(links);
                        }
                    }
                    
                    for (ProductViewRepository prodRep : prodReps) {
                        String prodId = prodRep.getProductId();
                        boolean isPrivate = prodId != null && privateProducts != null &&
                            privateProducts.contains(prodId);
                        // A null product descriptor adds nothing.
                        root.addChild(prodRep.getProductDescriptor(), isPrivate);
                    }
                }
            }

            // Listeners are notified even when there is no model and the tree is empty.
            fireChangedEvent();
        }
        
        /**
         * Only unhooks from the model. The root and the listeners are kept.
         */
        public void dispose() {
            if (model != null) {
                model.removePropertyChangeListener(this);
            }
        }

        public IAddressBarContentProvider create() {
            return new AddressBarContentProvider(this);
        }

        public void addChangedListener(IChangedListener listener) {
            if (changedListeners == null)
                changedListeners = new HashSet<IChangedListener>();

            changedListeners.add(listener);
        }

        public void removeChangedListener(IChangedListener listener) {
            if (changedListeners != null)
                changedListeners.remove(listener);        
        }

        /**
         * Each listener is told once, in HashSet order, which is not specified.
         */
        protected void fireChangedEvent() {
            if (changedListeners != null) {
                for (IChangedListener listener : changedListeners) {
                    listener.onChanged();
                }
            }
        }
    }


}
