package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.adapters.IModelContext;

/**
 * Relative context resolver for data bindings. "This" points to a model object that may be replaced by a detail view if
 * a master view has selection. Binding expressions that contain "this" must be relative to the current value of the
 * thisPointer field, even if this is different from the base model root's Details context.
 * 
 * This context class, its sub classes, and its member classes are modeling objects that are internal to the
 * implementation of the figure and editpart modeling objects that they serve. As a result, they do not require public
 * type hierarchies, and it is safe to use internal instanceof type checks for them when necessary.
 */
public abstract class AbstractDetailsContext implements IModelContext
{

    IModelString thisPointer;

    /**
     * @param thisPointer
     *            The modeling object that currently represents the integrator selection from a master view, this is the
     *            same context variable that represents "this" in sibling valued properties.
     */
    public AbstractDetailsContext(IModelString thisPointer)
    {
        this.thisPointer = thisPointer;
    }

    /**
     * Utility method for use when converting URIs that begin with "this." to operands that may be recognized as a
     * relative context by the binding context addin. This URI syntax, like the Javscript "this" keyword, may be relative
     * to whatever modeling object is acting as the integrator's selection "this" point. This factory method converts
     * instances of IModelString that return strings which begin with "this" to IModelString objects that resolve the
     * appropriate relative syntax for the binding context addin, i.e. "{property}.property"
     * 
     * @param modelString
     *            The model string that may hold a "this." relative expression
     * @return The resolved or context relative model string, or the given model string if it is not relative
     */
    protected IModelString createRelativeContextBindingExpression(IModelString modelString)
    {
        if (modelString instanceof StringLiteral)
        {
            String currentString = modelString.getString();
            if (currentString != null && currentString.startsWith("this.")) //$NON-NLS-1$
            {
                String relativeSuffix = currentString.substring("this".length()); //$NON-NLS-1$
                if (thisPointer instanceof StringLiteral)
                    return new StringLiteral(getCurrentName() + relativeSuffix);
                else
                    return new ContextRelativeStringLiteral(relativeSuffix);
            }
        }
        return modelString;
    }

    /**
     * Probably overly simplified way of handling this. There is no way to know if the current context object is relative
     * to the base integrator selection. As a result, we should see if the context can do the resolve of the literal that
     * is provided here. The literal can be assumed to start with "this" and will be simpler of the form this.properties.
     * 
     * Will probably need to implement the update listener interface and listeners will need to be connected to the
     * thisPointer.
     */
    private class ContextRelativeStringLiteral implements IModelString
    {
        private String suffix;

        public ContextRelativeStringLiteral(String suffix)
        {
            this.suffix = suffix;
        }

        public void dispose()
        {
            // No Op.
        }

        public void addChangeListener(IModelChangedListener listener)
        {
            thisPointer.addChangeListener(listener);
        }

        public void removeChangeListener(IModelChangedListener listener)
        {
            thisPointer.removeChangeListener(listener);
        }

        public boolean isStale()
        {
            return thisPointer.isStale();
        }

        public String getString()
        {
            // TODO - Obtain the name to use to resolve the Uri by another means.
            return thisPointer.getString() + suffix;
        }

        public void setString(String value)
        {
            // Ignore the set and let the Javascript context handle the operation.
        }
    }

    /**
     * @return The current context name in journaling metadata.
     */
    public String getCurrentName()
    {
        // TODO - THis implementation is very wrong.
        // This will return the name from the GUI view adapter, and does not appear to be the derived or declared
        // strings from the journal. Were these supposed to be modeled here by adaptors (ICodeRuntimeAdapter and
        // ICodeBuildTimeAdapter)
        return thisPointer.getString();
    }

    /**
     * @see com.ti.ccstudio.grace.adapters.IModelContext#addChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void addChangeListener(IModelChangedListener listener)
    {
        thisPointer.addChangeListener(listener);
    }

    /**
     * @see com.ti.ccstudio.grace.adapters.IModelContext#removeChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void removeChangeListener(IModelChangedListener listener)
    {
        thisPointer.removeChangeListener(listener);
    }
}
