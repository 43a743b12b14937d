/*
 * Checks binding expressions against MapModelContext: operator expressions must evaluate and
 * re-evaluate when a value they read changes, and a list adapter's selection binding must report
 * one change when the model value it follows changes.
 */
package com.ti.ccstudio.grace.internal.databinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.example.MapModelContext;
import com.ti.ccstudio.grace.internal.adapters.ListBindingsAdapter;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BindingExpressionTest {

	@Test
	void expressionsWithOperatorsEvaluateAndFollowTheModel() throws UriParseException {
		// With this.count at "3", the integer expressions below give (3 + 1) * 2 = 8 and (3 * (3 +
		// 1)) / 2 = 6.
		MapModelContext model = new MapModelContext(Map.of("this.mode", "fast", "this.count", "3"));
		IBindingContext context = new BindingContext(model, null);
		// this.off has no initial text; the assertion needs it to read as false, so !this.off is
		// true.
		IModelBoolean fast = UriBoolean.asReadOnly.parseUri("value:this.mode == 'fast' && !this.off", true).bind(context);
		assertTrue(fast.getBoolean());
		// bindString returns the variable already stored under this name when it is a string, so
		// the change reaches the bound expression.
		model.bindString("this.mode").setString("slow");
		assertFalse(fast.getBoolean());
		IModelInteger size = UriInteger.asReadOnly.parseUri("value:(this.count + 1) * 2", true).bind(context);
		assertEquals(8, size.getInteger());
		IModelInteger sum = UriInteger.asReadOnly.parseUri("value:(this.count * (this.count + 1)) / 2", true).bind(context);
		assertEquals(6, sum.getInteger());
	}

	@Test
	void listSelectionFollowsAValueBoundAfterTheIdentifier() throws UriParseException {
		MapModelContext model = new MapModelContext(Map.of("this.source", "0"));
		Map<String, IBind> widgets = new HashMap<>();
		// Records widget bindings by URI so the test can reach the selection binding the adapter
		// registers under its identifier.
		IBindingContext context = new BindingContext(model, null) {
			@Override
			public void registerWidgetBinding(String uri, IBind binding) {
				widgets.put(uri, binding);
			}
		};
		ListBindingsAdapter list = new ListBindingsAdapter(model, "src");
		list.bindLabels(UriEnumeration.factory.parseUri("literal:ACLK;SMCLK", true), context, null);
		list.bindIdentifier("src", context, null);
		// The value is bound after the identifier, the order the test name covers; it must still
		// drive the "src.selection" binding.
		list.bindValue(UriInteger.asValue.parseUri("value:this.source", true), context, null);
		// An array element lets the lambda count calls, since captured locals must be effectively
		// final.
		int[] changes = { 0 };
		widgets.get("src.selection").addChangeListener(() -> changes[0]++);
		model.bindInteger("this.source").setInteger(1);
		// One model change must give exactly one notification, taking the count from 0 to 1.
		assertEquals(1, changes[0]);
	}
}
