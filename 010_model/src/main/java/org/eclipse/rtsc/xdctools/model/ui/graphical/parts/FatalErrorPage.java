package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A property page whose content displays a fatal error message indicating that
 * the editor could not be created, along with the message of the exception
 * that caused the failure.
 *
 */
public class FatalErrorPage extends AbstractErrorReportPage {

    private Throwable cause = null;

    public FatalErrorPage(ProgramConfigurationEditor parentEditor, Throwable cause) {
        super("Error Report", parentEditor);
        this.cause = cause;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AbstractErrorReportPage
     * #getErrorMessage()
     */
    @Override
    protected String getErrorMessage() {
        return "<form><p>Sorry, I'm having problems creating this editor.  An unexpected exception was thrown.</p></form>";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AbstractErrorReportPage
     * #getErrorIcon()
     */
    @Override
    protected ImageDescriptor getErrorIcon() {
        return ModelResourceManager.getImageDescriptor("image.error");
    }

    @Override
    protected void createDetailsWidgets(Composite parent, FormToolkit toolkit) {
        // set layout to grid wrap (1 column)
        GridWrapLayout layout = new GridWrapLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        FormText text = toolkit.createFormText(parent, true);
        text.setLayoutData(new GridWrapData(4, 0));

        // get the localized message and convert it to form text format
        String msg = cause.getLocalizedMessage();
        if (msg == null) {
            msg = cause.toString();
        }
        StringBuffer sb = new StringBuffer();

        // if the message is not already form text, wrap it in a paragraph
        // with XML escape characters substituted
        if (!msg.startsWith("<form>")) {
            sb.append("<form>");
            sb.append("<p>" + toStringWithXmlEscapeChars(msg) + "</p>");
            sb.append("</form>");
        } else {
            sb.append(msg);
        }

        // populate FormText widget
        text.setText(sb.toString(), true, false);
    }
}
