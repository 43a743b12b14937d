/*
 * Keeps pairs of string, integer or boolean bindings in step in both directions. Each pair gets a
 * change listener on each side that copies the value across only when the two differ. That check
 * stops the echo: a model change sets the target, and the target's listener then finds equal
 * values and does nothing. Listeners are registered before the initial copy from model to target.
 */
package com.ti.ccstudio.grace.databinding;

public class DataBinding {

	public static void bind(final IModelString target, final IModelString model) {
		// These anonymous listeners are not kept anywhere else, so they stay registered for the
		// life of both bindings.
		model.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				String textvalue = model.getString();
				// compareTo throws NullPointerException if either string is null.
				if (textvalue.compareTo(target.getString()) != 0) {
					target.setString(textvalue);
				}
			}
		});
		target.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				String textvalue = target.getString();
				if (textvalue.compareTo(model.getString()) != 0) {
					model.setString(textvalue);
				}
			}
		});

		// The model's value wins at bind time; if this set notifies listeners, the target's
		// listener finds the values equal and returns.
		target.setString(model.getString());
	}

	public static void bind(final IModelInteger target, final IModelInteger model) {
		model.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				long integerValue = model.getInteger();
				if (integerValue != target.getInteger()) {
					target.setInteger(integerValue);
				}
			}
		});
		target.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				long integerValue = target.getInteger();
				if (integerValue != model.getInteger()) {
					model.setInteger(integerValue);
				}
			}
		});

		target.setInteger(model.getInteger());
	}

	public static void bind(final IModelBoolean target, final IModelBoolean model) {
		model.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				boolean boolValue = model.getBoolean();
				if (boolValue != target.getBoolean()) {
					target.setBoolean(boolValue);
				}
			}
		});
		target.addChangeListener(new IModelChangedListener() {
			@Override
			public void updateWidgetFromObjectModel() {
				boolean boolValue = target.getBoolean();
				if (boolValue != model.getBoolean()) {
					model.setBoolean(boolValue);
				}
			}
		});

		target.setBoolean(model.getBoolean());
	}

}
