/*
 * Test model of string-named values: each bind call returns one variable per name, made on first
 * request from the initial text and reused afterwards, so widgets and test code bound to the same
 * name share state. It acts as its own binding and details contexts, and getValues lays the
 * variables' current values over the initial texts. Actions, hover text and problem reports come
 * back null, and radix and activation calls do nothing.
 */
package com.ti.ccstudio.grace.example;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.adapters.IProblemReport;
import com.ti.ccstudio.grace.databinding.BooleanVariable;
import com.ti.ccstudio.grace.databinding.FloatVariable;
import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IntegerVariable;
import com.ti.ccstudio.grace.databinding.ListVariable;
import com.ti.ccstudio.grace.databinding.StringLiteral;
import com.ti.ccstudio.grace.databinding.StringVariable;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.eclipse.core.commands.IHandler;

/**
 * A model of named values for the graphical viewer: each name ("this.x") binds to
 * one variable, created from the initial text value on first use.
 */
public class MapModelContext implements IModelContext, IModelBindingContext {

	private final Map<String, String> initial;

	/**
	 * Sorted by name; holds at most one variable per name, whatever its kind.
	 */
	private final Map<String, IBind> variables = new TreeMap<String, IBind>();

	public MapModelContext(Map<String, String> initial) {
		this.initial = initial;
	}

	@SuppressWarnings("unchecked")
	private <T extends IBind> T variable(String guid, Class<T> type, Function<String, T> create) {
		IBind v = variables.get(guid);
		// A null entry or one of another kind is replaced, not converted: bindString("x") then
		// bindInteger("x") makes a new integer from the initial text, and a later bindString("x")
		// replaces that in turn, losing any value set on it.
		if (!type.isInstance(v)) {
			// Names absent from the initial map start from the empty string, which the integer and
			// float creators read as 0 and the boolean creator as false.
			v = create.apply(initial.getOrDefault(guid, ""));
			variables.put(guid, v);
		}
		// The cast holds because v either passed the isInstance check or was just made by create,
		// which returns T.
		return (T) v;
	}

	/** @return the current text of every bound value */
	public Map<String, String> getValues() {
		Map<String, String> values = new TreeMap<String, String>(initial);
		// Names with no variable keep their initial text; floats, enumerations and other kinds are
		// written with String.valueOf.
		variables.forEach((k, v) -> values.put(k, v instanceof IModelString ? ((IModelString) v).getString()
				: v instanceof IModelBoolean ? Boolean.toString(((IModelBoolean) v).getBoolean())
				: v instanceof IModelInteger ? Long.toString(((IModelInteger) v).getInteger()) : String.valueOf(v)));
		return values;
	}

	public IModelString bindString(String guid) {
		return variable(guid, IModelString.class, s -> {
			StringVariable v = new StringVariable();
			v.setString(s);
			return v;
		});
	}

	public IModelBoolean bindBoolean(String guid) {
		return variable(guid, IModelBoolean.class, s -> {
			BooleanVariable v = new BooleanVariable();
			v.setBoolean(Boolean.parseBoolean(s));
			return v;
		});
	}

	public IModelInteger bindInteger(String guid) {
		return variable(guid, IModelInteger.class, s -> {
			IntegerVariable v = new IntegerVariable();
			// Long.decode accepts decimal, 0x or # hex and leading-0 octal, e.g. "0x10" gives 16
			// and "010" gives 8; other text throws NumberFormatException out of the bind call.
			v.setInteger(s.isEmpty() ? 0 : Long.decode(s));
			return v;
		});
	}

	/**
	 * Indexes share the integer variable of the same name.
	 */
	public IModelInteger bindIndex(String guid) {
		return bindInteger(guid);
	}

	public IModelEnumeration bindEnumeration(String guid) {
		// The initial text is not used for enumerations.
		return variable(guid, IModelEnumeration.class, s -> new ListVariable());
	}

	public IHandler bindAction(String guid) {
		return null;
	}

	public IModelFloat bindFloat(String guid) {
		return variable(guid, IModelFloat.class, s -> {
			FloatVariable v = new FloatVariable();
			v.setFloat(s.isEmpty() ? 0 : Double.parseDouble(s));
			return v;
		});
	}

	public void setRadix(IModelString adapter, int radix) {
	}

	public IModelString bindReference(String guid) {
		// Not stored: each call returns a new literal whose text is the name itself.
		return new StringLiteral(guid);
	}

	public void onActivated(boolean active) {
	}

	public String getHoverText(String guid) {
		return null;
	}

	public IProblemReport getProblemReport(String guid) {
		return null;
	}

	public IModelBindingContext createBindingContext() {
		// Returning this makes every binding and details page work on the same variables.
		return this;
	}

	public IModelContext createDetailsModelContext(IModelString uri) {
		return this;
	}

	public String getCurrentName() {
		return "example";
	}

	public File findFile(File filenameAbsolute, File relativeTo) {
		return filenameAbsolute;
	}

	public boolean isWritable(IBind adapter) {
		return true;
	}

	public void onHotLinkSelected(String elementGuid, String url) {
		System.out.println("link: " + elementGuid + " " + url);
	}
}
