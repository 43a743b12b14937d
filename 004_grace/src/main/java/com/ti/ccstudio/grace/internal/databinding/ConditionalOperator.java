/*
 * Parses the form condition ? trueValue : falseValue into a tree of a boolean condition element
 * and two typed branch elements, then turns that tree into a runtime binding. The Factory's parse
 * builds the parts recursively through the supplied factory. bind binds each of the three parts
 * against the same context. The resulting Binding re-reads the condition on every get or set to
 * pick the branch it delegates to, and typed subclasses supply only createOperator and
 * createBinding.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

/**
 * This class implements a conditional operator. It allows expressions
 * of the form: condition ? trueValue : falseValue;
 */
@SuppressWarnings("rawtypes")
abstract class ConditionalOperator<T extends IBind, V extends IUriElement<T>> implements
        IUriElement<T> {

    /* Operator symbols. */
    final static String openingBrace = "?";

    final static String closingBrace = ":";

    /**
     * Runtime side of the operator: bind fills the three fields, and typed subclasses read and
     * write only through getConditionalBranch.
     */
    protected abstract static class Binding<T extends IBind> implements IBind {

        IModelBoolean condition;

        T trueOperand;

        T falseOperand;

        @Override
        public void dispose() {
            condition.dispose();
            trueOperand.dispose();
            falseOperand.dispose();
        }

        /**
         * The listener goes on the condition too, because a condition change can switch the
         * visible branch and must also notify it.
         */
        @Override
        public void addChangeListener(IModelChangedListener listener) {
            condition.addChangeListener(listener);
            trueOperand.addChangeListener(listener);
            falseOperand.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(IModelChangedListener listener) {
            condition.removeChangeListener(listener);
            trueOperand.removeChangeListener(listener);
            falseOperand.removeChangeListener(listener);
        }

        /**
         * Picks the branch fresh on every call, so reads and writes follow the current condition;
         * a write reaches only the selected branch.
         */
        protected T getConditionalBranch() {
            return condition.getBoolean() ? trueOperand : falseOperand;
        }

        /**
         * Stale if any of the three parts is stale, including the branch not currently selected.
         */
        @Override
        public boolean isStale() {
            if (condition.isStale() || trueOperand.isStale() || falseOperand.isStale())
                return true;

            return false;
        }
    }

    abstract static class Factory<T extends IBind, V extends IUriElement<T>> implements
            IOperatorFactory<T, V> {

        @Override
        public V parse(String expression, boolean allowReadWrite,
                AbstractUriBinding.Factory<T, V> factory, int uriChildCount)
                throws UriParseException {
            // A result of 0 means the condition would be empty and is an error, while a negative
            // result means this expression is not a conditional and null lets other factories try.
            int i1 = factory.findFirstIndexOf(expression, openingBrace, 0);

            if (i1 == 0) {
                throw new UriParseException(
                        "I found a '?' operator but nothing in front of it."
                                + "  To be honest, I was expecting to find something before the '?' in "
                                + "the following text: " + expression);
            }

            if (i1 < 0) {
                return null; // We didn't find a conditional operator here.
            }

            // Trace for "x ? a : b": i1 is 2, so uri1 is "x " and uri2 is " a : b"; the parts are
            // trimmed only when parsed.
            String uri1 = expression.substring(0, i1);
            String uri2 = expression.substring(i1 + 1);

            // Get the matching closing brace.

            int i2 = factory.findMatchingBrace(uri2, openingBrace, closingBrace);
            // i2 indexes into uri2, not the whole expression; in the trace ':' sits at 3 of " a :
            // b", giving uri3 " a " and uri4 " b".
            if (i2 < 0) {
                throw new UriParseException("I found a '?' operator, but I couldn't find the "
                        + "matching ':' operator.  To be honest I was expecting one in the following "
                        + "text: " + uri2);
            }

            if (i2 == 0) {
                throw new UriParseException("I found a ':' imediately following a '?' operator. "
                        + " To be honest, I was expecting to find something between them.");
            }

            // Rejects a ':' that is the last character of uri2, which would leave the false branch
            // empty; the check uses raw positions before trimming.
            if (i2 >= uri2.length() - 1) {
                throw new UriParseException("I found a '?' operator a with matching ':', "
                        + "but nothing after the ':' operator.  "
                        + "  To be honest, I was expecting to find something after the ':' "
                        + "in the following text: " + uri2);
            }

            String uri3 = uri2.substring(0, i2);
            String uri4 = uri2.substring(i2 + 1);

            ConditionalOperator operator = createOperator();

            // The condition is always parsed as read/write.
            operator.condition = UriBoolean.factory.parseExpression(uri1.trim(),
                    true, uriChildCount);

            // Both branches use the caller's factory and read/write flag, and both get the same
            // uriChildCount as the condition.
            operator.trueOperand = factory.parseExpression(uri3.trim(), allowReadWrite,
                    uriChildCount);
            operator.falseOperand = factory
                    .parseExpression(uri4.trim(), allowReadWrite, uriChildCount);

            return (V) operator;
        }

        /**
         * Reports '?' because that symbol opens the form.
         */
        public String getOperator() {
            return openingBrace;
        }

        protected abstract ConditionalOperator<T, V> createOperator();
    }

    protected abstract Binding<T> createBinding();

    protected IUriBoolean condition;

    protected V trueOperand;

    protected V falseOperand;

    @Override
    public T bind(IBindingContext context) {
        Binding<T> binding = createBinding();

        // Condition first, then both branches, all bound against the same context; the Binding
        // keeps only the bound objects.
        binding.condition = condition.bind(context);
        binding.trueOperand = trueOperand.bind(context);
        binding.falseOperand = falseOperand.bind(context);

        return (T) binding;
    }

    /**
     * Rebuilds the text with single spaces, so condition x with branches a and b prints "x ? a :
     * b" whatever spacing the source had.
     */
    @Override
    public String toOperandText() {
        StringBuilder builder = new StringBuilder();
        builder.append(condition.toOperandText());
        builder.append(" ");
        builder.append(openingBrace);
        builder.append(" ");
        builder.append(trueOperand.toOperandText());
        builder.append(" : ");
        builder.append(falseOperand.toOperandText());
        return builder.toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "value:" + toOperandText();
    }

    /**
     * Uses the true branch's id and falls back to the false branch only when that is null; the
     * condition's id is never consulted.
     */
    @Override
    public String getGuid() {
        String uriComponentId = trueOperand.getGuid();
        if (uriComponentId == null)
            uriComponentId = falseOperand.getGuid();
        return uriComponentId;
    }
}
