/*
 * Shows a warning page when no more configuration editors may be opened, and lets the user raise
 * the limit, close open editors or retry. The details area is one FormText whose markup holds
 * placeholders; a limit spinner and one close button per open editor are attached to them. The
 * closing text is chosen by comparing the open count with the limit. The page listens to the
 * editor registry, and every registry change schedules a full rebuild of the details. The retry
 * handler must be set before createDetailsWidgets runs, or no retry button is made and closing an
 * editor has no handler to schedule.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.ccstudio.grace.adapters.IEventListener;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.ui.editors.CCSConfigEditorRegistry;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TooManyOpenEditorsInfoPage extends AbstractErrorReportPage implements IEventListener,DisposeListener {
	
	private Runnable retryHandler;
	private Composite frame;

	public TooManyOpenEditorsInfoPage(ProgramConfigurationEditor p) {
		super("Warning",p);
	}
	

	@Override
	protected ImageDescriptor getErrorIcon() {
		return ModelResourceManager.getImageDescriptor("image.information");		
	}

	@Override
	protected String getErrorMessage() {
		return "<form><p>I'm sorry, due to limited heap memory, we only allow a limited number of *.cfg files to be open for editing at one time.</p></form>";
	}

	@Override
	void createDetailsWidgets(Composite frame, FormToolkit toolkit) {
		this.frame = frame;
		GridWrapLayout layout = new GridWrapLayout();
		// A second column is only needed for the retry button, so the layout has 2 columns with a
		// handler and 1 without.
		layout.numColumns= retryHandler == null ? 1 : 2;

		frame.setLayout(layout);
		
		FormText text = toolkit.createFormText(frame, true);
	
		text.setLayoutData(new GridWrapData(4, 0));
		StringBuffer buffer = new StringBuffer();
		// The normal close image appears only on hover; at rest each close item shows the disabled
		// image.
		final Image closeImage = ModelResourceManager.getPluginImageRegistry().getDescriptor("image.close").createImage();
		final Image disabledImage = ModelResourceManager.getPluginImageRegistry().getDescriptor("image.close.disabled").createImage();
		text.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				closeImage.dispose();
				disabledImage.dispose();
			}
		});
		CCSConfigEditorRegistry r = CCSConfigEditorRegistry.getInstance();
		// Both listeners are added on every build, including each rebuild from
		// reCreateDetailsWidgets; the dispose listener is what removes the registry listener.
		r.addChangeListener(this);
		frame.addDisposeListener(this);
		
		// The href "count" is a placeholder that setControl below fills with the spinner.
		buffer.append("<form><p>The maximum number of editors that can be open at one time is: <control align=\"middle\" href=\"count\"/></p>");
		int maxEditors = r.getMaxAllowableEditors();
		Spinner spin = new Spinner(text, SWT.BORDER);
		spin.setDigits(2);
		// setValues also sets the digits, so this call replaces the earlier setDigits(2) with 0
		// decimal places; the range is 1 to 99, arrows step by 1 and page keys by 10.
		spin.setValues(maxEditors, 1, 99, 0, 1, 10);
		spin.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Every spinner change, including Enter, writes the new limit to the registry at
				// once.
				doChangeLimit(((Spinner) e.widget).getSelection());
			}
			
		});
		text.setControl("count", spin);
		ArrayList<ProgramConfigurationEditor> editors = r.getOpenEditors();
		if (!editors.isEmpty()) {
			buffer.append("<p>The following *.cfg file editors are already open:</p>");
			for (int i = 0; i < editors.size(); i++) {
				try {
					final ProgramConfigurationEditor editor = editors.get(i);
					final String name = editor.getFileName();					
					// The index is appended so that two editors with the same file name still get
					// distinct hrefs, for example "app.cfg0" and "app.cfg1".
					String control = name + Integer.toString(i);
					buffer.append("<li>");
					buffer.append(toStringWithXmlEscapeChars(name));
					buffer.append(" <control align=\"bottom\" href=\"");
					buffer.append(toStringWithXmlEscapeChars(control));
					buffer.append("\"/></li>");										
					ToolBar toolbar = new ToolBar(text,SWT.FLAT);
					toolkit.adapt(toolbar);
					final ToolItem closeItem = new ToolItem(toolbar, SWT.PUSH);
					closeItem.setImage(disabledImage);
					closeItem.setHotImage(closeImage);
					closeItem.setToolTipText("Close " + name); //$NON-NLS-1$
					closeItem.addSelectionListener(new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
						public void widgetSelected(SelectionEvent e) {
							if (e.widget instanceof ToolItem) {
								ToolItem ti = (ToolItem) e.widget;
								// The item is disabled before the editor closes so that a second
								// click cannot close the same editor twice.
								ti.setEnabled(false);
								doCloseEditor(editor);
							}							
						}						
					});
					text.setControl(control,toolbar);
					
				} catch (Exception x) {
					// A failure on one editor only drops that row; the loop goes on with the rest.
					x.printStackTrace();
				}
				
			}
		}
		// With 3 editors open and a limit of 4, the user is told to try again; with 4 open and a
		// limit of 4, the user is told to close one or raise the limit.
		if (editors.size() < maxEditors) {
			buffer.append("<p>Please press the \"Try Again\" button if you wish to open this *.cfg file for editing.</p>");
		}
		else {
			buffer.append("<p>Please close one of the above editors so that this file can opened for editing.</p>");
			buffer.append("<p><b>OR</b></p><p>Increase the limit on the number of open editors above and press \"Try Again\".  But beware, doing so may result in \"Out of Memory\" errors later on.</p>");
		}
		
		buffer.append("</form>");
		// The markup is parsed as tags, and URLs in it are not turned into links.
		text.setText(buffer.toString(), true,false);
		if (retryHandler != null) {
			final Button retry = toolkit.createButton(frame, "Try &Again", SWT.PUSH);
			retry.setLayoutData(new GridWrapData(2, 2));
			retry.addSelectionListener(new SelectionListener() {			
				public void widgetSelected(SelectionEvent e) {
					// asyncExec runs the handler after this selection event returns rather than
					// inside it.
					retry.getDisplay().asyncExec(retryHandler);					
				}			
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);				
				}
			});
		}
	}
	
	protected void doChangeLimit(int selection) {
		CCSConfigEditorRegistry r = CCSConfigEditorRegistry.getInstance();
		// The listener is off while the limit is written, so a change event for this write does
		// not rebuild the page and dispose the spinner the user is using.
		r.removeChangeListener(this);
		r.setMaxAllowableEditors(selection);
		r.addChangeListener(this);		
	}

	public void setRetryHandler(Runnable retry) {
		retryHandler = retry;		
	}
	
	void reCreateDetailsWidgets() 
	{
		// Disposing all children, including the FormText and the retry button, before rebuilding
		// keeps two copies of the widgets from stacking in the frame.
		destroyChildren(frame);
		createDetailsWidgets(frame, getManagedForm().getToolkit());
		frame.getParent().layout(true);
		// The parent layout and the form reflow are both needed so that a change in the page's
		// height is shown.
		getManagedForm().reflow(true);
	}
	
	private void destroyChildren(Composite c) 
	{
		for (Control child : c.getChildren())
			child.dispose();
		if (c.getMenu() != null) {
			c.getMenu().dispose();
			c.setMenu(null);
		}
	}



	private void doCloseEditor(ProgramConfigurationEditor editor) {
		// The listener is removed for good before closing, so the close event does not rebuild a
		// page that the retry is about to replace.
		CCSConfigEditorRegistry.getInstance().removeChangeListener(this);
		CCSConfigEditorRegistry.closeEditor(editor);
		frame.getDisplay().asyncExec(retryHandler);
	}
	
	public void onEvent() {
		// The rebuild is posted to the UI thread with asyncExec, so it never runs inside the
		// registry's notification call.
		frame.getDisplay().asyncExec(new Runnable() {
			public void run() {
				reCreateDetailsWidgets();
			}
		});
	}

	public void widgetDisposed(DisposeEvent e) {
		CCSConfigEditorRegistry.getInstance().removeChangeListener(this);
	}
}
