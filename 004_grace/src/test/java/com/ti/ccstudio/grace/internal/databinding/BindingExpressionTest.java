package com.ti.ccstudio.grace.internal.databinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.example.MapModelContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BindingExpressionTest {

	@Test
	void expressionsWithOperatorsEvaluateAndFollowTheModel() throws UriParseException {
		MapModelContext model = new MapModelContext(Map.of("this.mode", "fast", "this.count", "3"));
		IBindingContext context = new BindingContext(model, null);
		IModelBoolean fast = UriBoolean.asReadOnly.parseUri("value:this.mode == 'fast' && !this.off", true).bind(context);
		assertTrue(fast.getBoolean());
		model.bindString("this.mode").setString("slow");
		assertFalse(fast.getBoolean());
		IModelInteger size = UriInteger.asReadOnly.parseUri("value:(this.count + 1) * 2", true).bind(context);
		assertEquals(8, size.getInteger());
		IModelInteger sum = UriInteger.asReadOnly.parseUri("value:(this.count * (this.count + 1)) / 2", true).bind(context);
		assertEquals(6, sum.getInteger());
	}
}
