/*
 * Collects model variables created by the bind methods, keyed by URI, and widgets registered under
 * URIs, then pairs them in doBinding. Each bind method creates a variable of its type the first
 * time a URI is asked for and returns that same variable on later calls; it returns null when the
 * URI already holds a variable of another type. doBinding must run after all bind and register
 * calls. It connects matching string, integer or boolean pairs through DataBinding and returns one
 * message naming the URIs it could not bind, or null.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.BooleanVariable;
import com.ti.ccstudio.grace.databinding.DataBinding;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IHandler;

/**
 * A model binding context that binds registered widgets to model variables.
 */
public class WidgetBindingRegistry implements IModelBindingContext {
	
	 /** The namespace prefixed to binding names in error messages. */
    private String namespace;
	/** The registered widgets. MAY be null to save memory. */
    private HashMap<String, IBind> targetBindings = new HashMap<String, IBind>();
    /** The registered bindings. */
    private HashMap<String, IBind> modelBindings = new HashMap<String, IBind>();

    /**
     * The namespace is joined to each URI with no separator in messages, so namespace "ns." and
     * URI "a" print as "ns.a".
     */
    public WidgetBindingRegistry(String namespace){
    	this.namespace = namespace;
    }

	@Override
	public void onActivated(boolean active) {
	}

	/** Adds a widget to the list of widgets to be bound */
	public void registerBinding(String uri, IBind widget) {
		// The map is recreated lazily because the field may be null; registering the same URI
		// twice keeps only the later widget.
		if(targetBindings == null) {
			targetBindings = new HashMap<String, IBind>();
		}
		targetBindings.put(uri, widget);
	}
	
	/**
	 * Attaches each registered widget with a binding.
	 */
	public String doBinding() {
		// These lists collect URIs with no registered widget and URIs whose widget and variable
		// types disagree, and they alone decide the message built below.
		ArrayList<String> missingBindings = new ArrayList<String>();
		ArrayList<String> invalidBindings = new ArrayList<String>();
		for(Map.Entry<String, IBind> bindingEntry : modelBindings.entrySet()) {
			String uri = bindingEntry.getKey();
			IBind widget = targetBindings.get(uri);
			// A URI with no widget also falls through to the final else and lands in
			// invalidBindings, but the missing message takes precedence below.
			if (widget == null) {
				missingBindings.add(uri);
			}
			// Removing each visited URI leaves targetBindings holding only widgets that no model
			// variable asked for.
			targetBindings.remove(uri);
			// The widget's interface picks the branch, tested in the order string, integer,
			// boolean, and the variable must implement the same one. A widget implementing none of
			// the three is reported invalid.
			if(widget instanceof IModelString) {
				if(bindingEntry.getValue() instanceof IModelString) {
					DataBinding.bind((IModelString)bindingEntry.getValue(), (IModelString)widget);
				} else {
					invalidBindings.add(uri);
				}
			} else if(widget instanceof IModelInteger) {
				if(bindingEntry.getValue() instanceof IModelInteger) {
					DataBinding.bind((IModelInteger)bindingEntry.getValue(), (IModelInteger)widget);
				} else {
					invalidBindings.add(uri);
				}
			} else if(widget instanceof IModelBoolean) {
				if(bindingEntry.getValue() instanceof IModelBoolean) {
					DataBinding.bind((IModelBoolean)bindingEntry.getValue(), (IModelBoolean)widget);
				} else {
					invalidBindings.add(uri);
				}
			} else {
				invalidBindings.add(uri);
			}
		}
		
		// Only one message is returned. Missing URIs win over invalid ones, and a single URI gives
		// a plain sentence while several give a form with one list item each. For example, missing
		// "x" and "y" under namespace "ns." give "<li>ns.x</li><li>ns.y</li>". With neither kind
		// the result stays null.
		String message = null;
		if(missingBindings.size() == 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("The binding \"");
			sb.append(namespace);
			sb.append(missingBindings.get(0));
			sb.append("\" cannot be found.  Please verify that it is spelled correctly.");
			message = sb.toString();
		}else if(missingBindings.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("<form><p>The following bindings cannot be found:</p>");
			for(String str : missingBindings) {
				sb.append("<li>");
				sb.append(namespace);
				sb.append(str);
				sb.append("</li>");
			}
			sb.append("<p>Please verify that they are spelled correctly.</p></form>");
			message = sb.toString();
		} else if(invalidBindings.size() == 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("The binding \"");
			sb.append(namespace);
			sb.append(invalidBindings.get(0));
			sb.append("\" cannot be used due to an incompatable data type.  Please use a different binding.");
			message = sb.toString();
		} else if(invalidBindings.size() > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("<form><p>The following bindings cannot be used due to incompatable data types:</p>");
			for(String str : invalidBindings) {
				sb.append("<li>");
				sb.append(namespace);
				sb.append(str);
				sb.append("</li>");
			}
			sb.append("<p>Please use a different binding in each case.</p></form>");
			message = sb.toString();
		}
		return message;
	}

	@Override
	public IHandler bindAction(String uri) {
		return null;
	}

	@Override
	public IModelBoolean bindBoolean(String uri) {
		// The variable stored here is the one doBinding later pairs with the widget registered
		// under the same URI.
		IBind binding = modelBindings.get(uri);
		if(binding == null) {
			binding = new BooleanVariable();
			modelBindings.put(uri, binding);
			return (IModelBoolean)binding;
		} else if(binding instanceof IModelBoolean) {
			return (IModelBoolean)binding;
		} else {
			return null;
		}
		
	}

	@Override
	public IModelEnumeration bindEnumeration(String uri) {
		IBind binding = modelBindings.get(uri);
		if(binding == null) {
			binding = new ListVariable();
			modelBindings.put(uri, binding);
			return (IModelEnumeration)binding;
		} else if(binding instanceof IModelEnumeration) {
			return (IModelEnumeration)binding;
		} else {
			return null;
		}
	}

	@Override
	public IModelFloat bindFloat(String uri) {
		IBind binding = modelBindings.get(uri);
		if(binding == null) {
			binding = new FloatVariable();
			modelBindings.put(uri, binding);
			return (IModelFloat)binding;
		} else if(binding instanceof IModelFloat) {
			return (IModelFloat)binding;
		} else {
			return null;
		}
	}
	
	/**
	 * Indexes share the integer slot, so bindIndex and bindInteger with one URI return the same
	 * variable.
	 */
	@Override
	public IModelInteger bindIndex(String uri) {
		return bindInteger(uri);
	}

	@Override
	public IModelInteger bindInteger(String uri) {
		IBind binding = modelBindings.get(uri);
		if(binding == null) {
			binding = new IntegerVariable();
			modelBindings.put(uri, binding);
			return (IModelInteger)binding;
		} else if(binding instanceof IModelInteger) {
			return (IModelInteger)binding;
		} else {
			return null;
		}
	}

	/**
	 * Radix requests are ignored here.
	 */
	@Override
	public void setRadix(IModelString binding, int radix) {

	}

	/** A widget is referred to by its name. */
	@Override
	public IModelString bindReference(String uri) {
		// Nothing is stored in modelBindings, so a reference never takes part in doBinding.
		return new StringLiteral(uri);
	}
	
	@Override
	public IModelString bindString(String uri) {
		IBind binding = modelBindings.get(uri);
		if(binding == null) {
			binding = new StringVariable();
			modelBindings.put(uri, binding);
			return (IModelString)binding;
		} else if(binding instanceof IModelString) {
			return (IModelString)binding;
		} else {
			return null;
		}
	}

}
