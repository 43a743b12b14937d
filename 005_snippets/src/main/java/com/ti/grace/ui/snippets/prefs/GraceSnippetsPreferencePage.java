/*
 * Provides the preference page on which snippets are created, edited and removed. It is built on
 * the Eclipse template preference page and backed by a TemplateStore kept in the plug-in
 * preference store under the key "templates". The constructor wires in a context type registry and
 * the store, loads the saved templates and starts the store listening for preference changes;
 * dispose stops that listening before the superclass disposes the page. When dev tools are
 * enabled, createContents appends a row for adding new context types. The nested registry creates
 * a context type for any unknown id on lookup, so templates whose context was never registered
 * still resolve.
 */
package com.ti.grace.ui.snippets.prefs;

import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;
import com.ti.grace.ui.snippets.SnippetsPlugin;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class GraceSnippetsPreferencePage extends TemplatePreferencePage {

		
	/**
	 * Builds a store with a fresh registry for use outside this page; nothing is loaded here, so
	 * callers must call load before reading templates.
	 */
	public static TemplateStore createGraceTemplateStore() {
		return createGraceTemplateStore (new GraceContextTypeRegistry(),
					SnippetsPlugin.getDefault().getPreferenceStore());
	}
	
	private static TemplateStore createGraceTemplateStore(ContextTypeRegistry contextTypeRegistry, IPreferenceStore preferenceStore) {
		// The third argument is the preference key under which the templates are persisted.
		return new TemplateStore(contextTypeRegistry, SnippetsPlugin.getDefault().getPreferenceStore(), "templates");
	}
		
	public GraceSnippetsPreferencePage() {
		super();
		setTitle("Grace Snippets");
		setDescription("Create, edit, or remove snippets");
		setMessage("Snippets");
		
		// The registry must be set before the store is built, because the store is created from
		// getContextTypeRegistry().
		setContextTypeRegistry(new GraceContextTypeRegistry());		
		setPreferenceStore(SnippetsPlugin.getDefault().getPreferenceStore());
		
		TemplateStore templateStore = createGraceTemplateStore(getContextTypeRegistry(), getPreferenceStore());
		setTemplateStore(templateStore);
		
		// A load failure is only printed, and the page still opens with whatever templates the
		// store holds.
		try {
			templateStore.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Keeps the store in step with changes to the templates key; the matching stop call is in
		// dispose.
		templateStore.startListeningForPreferenceChanges();
		
	}
	
	@Override
	protected boolean isShowFormatterSetting() {
		// Hides the formatter option that the superclass would otherwise show.
		return false;
	}

	@Override
	public void dispose() {
		getTemplateStore().stopListeningForPreferenceChanges();
		super.dispose();
	}

	/**
	 * Lets dev tools users add new contexts to categorize snippets
	 */
	@Override
	public Control createContents(Composite ancestor) {
		Control contents = super.createContents(ancestor);
		// The extra controls are added only when the superclass returns a Composite and dev tools
		// are on; otherwise the page is returned unchanged.
		if (contents instanceof Composite && GraphicalPropertiesViewer.isDevToolsEnabled()) {
			
			Composite parent = (Composite)contents;
			
			// A GridLayout parent is required so the new row can span all of its columns.
			if (parent.getLayout() instanceof GridLayout) {
			
				Composite composite = new Composite(parent, SWT.NONE);
				// Three columns hold the "Context:" label, the text field and the Add button; the
				// intro label spans all three.
				GridLayout layout = new GridLayout(3, false);			
				GridData gridData = new GridData(GridData.BEGINNING);
				gridData.grabExcessHorizontalSpace = false;
				gridData.horizontalSpan = ((GridLayout)parent.getLayout()).numColumns;
				composite.setLayout(layout);
				composite.setLayoutData(gridData);
				
				Label l = new Label(composite, SWT.NONE);
				l.setText("Create new context in order to categorize snippets.");
				gridData = new GridData(GridData.BEGINNING);
				gridData.horizontalSpan = layout.numColumns;
				l.setLayoutData(gridData);
								
				l = new Label(composite, SWT.NONE);
				l.setText("Context:");
				l.setLayoutData(new GridData(GridData.BEGINNING));
				
				final Text editbox = new Text(composite, SWT.BORDER);
				gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.grabExcessHorizontalSpace = true;
				gridData.widthHint = 200;
				editbox.setLayoutData(gridData);
				
				final Button button = new Button(composite, SWT.PUSH);
				button.setText("Add"); //$NON-NLS-1$
				// Starts disabled because the field is empty.
				button.setEnabled(false);
				gridData = new GridData(GridData.BEGINNING);
				gridData.widthHint = 80;
				button.setLayoutData(gridData);
				
				editbox.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String str = editbox.getText();
						// Enabled only for a non-empty name the registry does not hold yet.
						// containsContextType is used because getContextType would register the
						// name as a side effect.
						boolean enable = (str.length() != 0) && !((GraceContextTypeRegistry)getContextTypeRegistry()).containsContextType(str);
						button.setEnabled(enable);
					}
				});
				
				button.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}

					public void widgetSelected(SelectionEvent e) {
						String str = editbox.getText();
						((GraceContextTypeRegistry)getContextTypeRegistry()).addContextType(new GraceContextType(str));
						// The text now names an existing context, so the button stays off until
						// the text changes.
						button.setEnabled(false);						
					}
				});
				
			}
			
		}
		return contents;
	}

	/**
	 * Registry seeded with one context type whose id and name are both "Grace".
	 */
	private static class GraceContextTypeRegistry extends ContextTypeRegistry {
		public GraceContextTypeRegistry() {
			super();
			addContextType(new GraceContextType("Grace")); //$NON-NLS-1$
		}

		public boolean containsContextType(String id) {
			TemplateContextType contextType = super.getContextType(id);
			return contextType != null;
		}
		
		/**
		 * Never returns null. An unknown id gets a new context type with that id as its name, and
		 * it is registered so later lookups return the same instance; for example, an unseen
		 * "Timers" adds a context "Timers".
		 */
		@Override
		public TemplateContextType getContextType(String id) {
			TemplateContextType contextType = super.getContextType(id);
			if (contextType == null) {
				contextType = new GraceContextType(id);
				addContextType(contextType);
			}
			return contextType;
		}
		
	}
	
	/**
	 * Context type whose id and display name are both the string passed to the constructor.
	 */
	private static class GraceContextType extends TemplateContextType {

		private String name;
		private String id;
		
		public GraceContextType(String name) {
			super();
			this.name = name;
			this.id = name;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
		
	}
}
