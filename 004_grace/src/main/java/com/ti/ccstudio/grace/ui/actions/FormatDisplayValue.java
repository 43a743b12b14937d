/*
 * Offers a drop-down action whose submenu lists the formatter's data formats as radio items, with
 * the current format checked. Each time the menu is requested, the previous menu is disposed and
 * rebuilt, so it reflects the formatter's state. Choosing an item sets the format and refreshes
 * the control's widget.
 */
package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.databinding.IDataFormat;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A "Display As" submenu choosing the format (decimal, hex ...) a value is shown in.
 */
public class FormatDisplayValue extends Action implements IMenuCreator {

	private final ModelControl<?, ?> control;

	private final IDataFormatter formatter;

	private Menu menu;

	public FormatDisplayValue(ModelControl<?, ?> control, IDataFormatter formatter) {
		super("&Display As", IAction.AS_DROP_DOWN_MENU);
		this.control = control;
		this.formatter = formatter;
		setMenuCreator(this);
	}

	@Override
	public Menu getMenu(Menu parent) {
		dispose();
		menu = new Menu(parent);
		for (final IDataFormat format : formatter.getDataFormats()) {
			Action choice = new Action(format.getName(), IAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					// A radio action also runs when it becomes unchecked, so only the newly
					// selected item acts.
					if (isChecked()) {
						formatter.setFormat(format);
						control.updateWidgetFromObjectModel();
					}
				}
			};
			choice.setToolTipText(format.getDescription());
			choice.setChecked(format == formatter.getFormat());
			new ActionContributionItem(choice).fill(menu, -1);
		}
		return menu;
	}

	@Override
	public Menu getMenu(Control parent) {
		// Only the submenu form is offered.
		return null;
	}

	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}
}
