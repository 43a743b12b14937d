/*
 * Shows a modal message dialog whose body is an eclipse forms FormText instead of the plain
 * message label. The message passed to MessageDialog is null, so the custom area built in
 * createCustomArea is the only text shown, above a single OK button.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * A message dialog whose message is form text (or plain text, shown as is).
 */
public class FormTextMessageDialog extends MessageDialog {

	private final String formText;

	private FormTextMessageDialog(Shell shell, String title, String formText, int kind) {
		// The two nulls are the title image and the message, 0 makes OK the default button, and it
		// is the only button.
		super(shell, title, null, null, kind, 0, IDialogConstants.OK_LABEL);
		this.formText = formText;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		FormText text = new FormText(parent, SWT.WRAP);
		// Only text starting with "<form>" is parsed as form markup; anything else is shown as
		// plain text. A null text fails here.
		boolean isForm = formText.startsWith("<form>");
		text.setText(formText, isForm, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The width hint keeps the wrapping text at least as wide as a standard message area
		// instead of shrinking to one word per line.
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		text.setLayoutData(data);
		return text;
	}

	/** Opens the dialog and waits for it to close. */
	public static void openMessageDialog(Shell shell, String title, String formText, int kind) {
		new FormTextMessageDialog(shell, title, formText, kind).open();
	}
}
