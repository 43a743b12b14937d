/*
 * Base for binary comparisons in binding expressions. The nested Factory splits the text at the
 * last occurrence of its operator that is not inside brackets, parses each side with an operand
 * factory of a single value type, and fills a new operator object with the two parsed operands.
 * bind turns that parsed operator into a Binding, the live boolean model, whose two operands are
 * the bound forms of each side. Listener registration, staleness and disposal are passed on to
 * both operands, and the result can never be written.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

/**
 * Class that implements comparison operators
 * comparisons are between two operands of the same type: <T extends IBind>
 *
 */
abstract class AbstractComparisonOperator<T extends IBind,V extends IUriElement<T>> implements IUriBoolean {
    static abstract class Factory<T extends IBind,V extends IUriElement<T>> implements IOperatorFactory<IModelBoolean, IUriBoolean> {
        private String operator;
        private IUriBindingFactory<V> factory;
        protected Factory(String operator, IUriBindingFactory<V> factory) {
            this.operator = operator;
            this.factory = factory;
        }
        @Override
        @SuppressWarnings("synthetic-access")
        public IUriBoolean parse(String text, boolean isReadOnly, AbstractUriBinding.Factory<IModelBoolean,IUriBoolean> rootFactory, int startIndex) throws UriParseException {
            // Brackets are honoured through the root factory: for "x < (y < z)" the inner "<" is
            // skipped and the split happens at index 2, giving "x" and "(y < z)".
            int off = rootFactory.findLastIndexOf(text, operator);
            // A missing operator (-1), an operator at index 0, or one starting at the last
            // character returns null, so parseExpression moves on to its other factories.
            if ((off > 0) && (off < text.length() - 1)) {
                String termString = text.substring(0, off);
                V leftOperand = factory.parseExpression(termString.trim(), isReadOnly, startIndex);
                termString = text.substring(off + operator.length());
                // The left side is parsed trying the operand factory's operators from startIndex,
                // and the right side from startIndex + 1.
                V rightOperand = factory.parseExpression(termString.trim(), isReadOnly, startIndex + 1);
                // Both operands are parsed before this check, so an error inside either operand is
                // reported ahead of the read/write error.
                if (isReadOnly) {
                    // This local shadows the operator field; the error message below uses
                    // this.operator, the symbol string.
                    AbstractComparisonOperator<T,V> operator = createOperator();
                    operator.leftOperand = leftOperand;
                    operator.rightOperand = rightOperand;
                    return operator;
                }
                StringBuilder eMsg = new StringBuilder();
                eMsg.append("The '"); //$NON-NLS-1$
                eMsg.append(this.operator);
                eMsg.append("' operator is not allowed here."); //$NON-NLS-1$
                eMsg.append("  You cannot use binary operators to bind read/write properties."); //$NON-NLS-1$
                throw new UriParseException(eMsg.toString());
            }
            return null;
        }
        protected abstract AbstractComparisonOperator<T,V> createOperator();
        @Override
        public String getOperator() {
            return operator;
        }
    }

    /**
     * Runtime form of a comparison, holding the two bound operands; bind must set both before any
     * method here is called.
     */
    static abstract class Binding<T extends IBind> implements IModelBoolean {
        protected T leftOperand, rightOperand;
        /**
         * A comparison result cannot be written back, so setting it is ignored.
         */
        @Override
        public void setBoolean(boolean newValue) {
        }

        @Override
        public void dispose() {
            leftOperand.dispose();
            rightOperand.dispose();
        }

        /**
         * The listener is added to both sides, so a change on either side notifies it.
         */
        @Override
        public void addChangeListener(IModelChangedListener changeListener) {
            leftOperand.addChangeListener(changeListener);
            rightOperand.addChangeListener(changeListener);
        }

        @Override
        public void removeChangeListener(IModelChangedListener changeListener) {
            leftOperand.removeChangeListener(changeListener);
            rightOperand.removeChangeListener(changeListener);
        }

        @Override
        public boolean isStale() {
            return leftOperand.isStale() || rightOperand.isStale();
        }
    }

    protected V leftOperand;
    protected V rightOperand;
    protected String operator;

    AbstractComparisonOperator(String operator) {
        this.operator = operator;
    }
    protected abstract Binding<T> createBinding();
    @Override
    public IModelBoolean bind(IBindingContext context) {
        Binding<T> binding = createBinding();
        binding.leftOperand = leftOperand.bind(context);
        binding.rightOperand = rightOperand.bind(context);
        return binding;
    }
    @Override
    public String toOperandText() {
        StringBuilder opText = new StringBuilder();
        opText.append(leftOperand.toOperandText());
        opText.append(" "); //$NON-NLS-1$
        opText.append(operator);
        opText.append(" "); //$NON-NLS-1$
        opText.append(rightOperand.toOperandText());
        return opText.toString();
    }
    @Override
    public String toString() {
        StringBuilder objectDescription = new StringBuilder();
        objectDescription.append("value:"); //$NON-NLS-1$
        objectDescription.append(toOperandText());
        return objectDescription.toString();
    }
    @Override
    public String getGuid() {
        String guid = leftOperand.getGuid();
        if (guid == null) {
            guid = rightOperand.getGuid();
        }
        return guid;
    }
}
