package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

abstract class BinaryOperator<T extends IBind, V extends IUriElement<T>> implements
        IUriElement<T> {

    abstract static class Binding<T extends IBind> implements IBind {

        /* Members  ------------------------------------------------------------------------------*/

        // The binding for the left operand.
        protected T leftOperand;

        // The binding for the right operand.
        protected T rightOperand;

        /**
         * @see com.ti.ccstudio.grace.databinding.IBind#dispose()
         */
        @Override
        public void dispose() {
            leftOperand.dispose();
            rightOperand.dispose();
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IBind#addChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
         */
        @Override
        public void addChangeListener(IModelChangedListener listener) {
            leftOperand.addChangeListener(listener);
            rightOperand.addChangeListener(listener);
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IBind#removeChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
         */
        @Override
        public void removeChangeListener(IModelChangedListener listener) {
            leftOperand.removeChangeListener(listener);
            rightOperand.removeChangeListener(listener);
        }
        
        /**
         * @see com.ti.ccstudio.grace.databinding.IBind#isStale()
         */
        @Override
        public boolean isStale() {
            if (leftOperand.isStale() || rightOperand.isStale()) {
                return true;
            }
            
            return false;
        }
    }

    abstract static class Factory<T extends IBind, V extends IUriElement<T>> implements
            IOperatorFactory<T, V> {

        /* Members  ------------------------------------------------------------------------------*/

        // The operator string for which this factory is associated.
        private String operator;

        /**
         * Creates a new instance of {@link Factory} class.
         * 
         * @param operator
         */
        protected Factory(String operator) {
            this.operator = operator;
        }

        @Override
        public V parse(String expression, boolean allowReadWrite, AbstractUriBinding.Factory<T, V> factory,
                    int uriChildCount) throws UriParseException {
            // Look for an occurrence of the operator string in the expression.  Start from the
            // end of the string to find the lowest operator in the order of precedence.
            int i = factory.findLastIndexOf(expression, operator);

            // An operator must occur somewhere between the first and last character.  If not found,
            // or if found at the beginning or end of the string, return null.
            if (0 < i && i < expression.length() - 1) {
            } else {
                return null;
            }

            // Split the expression into the two operands around the operator string.
            String uri1 = expression.substring(0, i).trim();
            String uri2 = expression.substring(i + operator.length()).trim();

            // Get the bindings for the operands.  This will result in a recursive call that might
            // result in this method getting called again.
            V operand1 = factory.parseExpression(uri1, allowReadWrite, uriChildCount);
            V operand2 = factory.parseExpression(uri2, allowReadWrite, uriChildCount + 1);

            // If the caller is not expecting writable data, give concrete sub-classes a chance to
            // veto creating this operator.
            if (!allowReadWrite && !allowWritable(operand1, operand2)) {
                throw new UriParseException("The '" + operator + "' operator is not allowed here."
                        + "  You cannot use binary operators to bind read/write properties.");
            }

            // Create the binding.
            BinaryOperator<T, V> binaryOperator = createOperator();

            binaryOperator.leftOperand = operand1;
            binaryOperator.rightOperand = operand2;
            binaryOperator.operator = operator;

            return (V) binaryOperator;
        }

        /**
         * Sub-classes implement this method to return a new instance of the operator binding.
         */
        protected abstract BinaryOperator<T, V> createOperator();

        /**
         * Subclasses may override this method to veto an incoming request to create an operator
         * binding that contains changeable data.
         */
        protected boolean allowWritable(V operand1, V operand2) {
            return false;
        }

        public String getOperator() {
            return operator;
        }
    }

    /* BinaryOperator members -----------------------------------------------------------------*/

    // The operator string.
    protected String operator;

    // The uri element associated with the left operand.
    protected V leftOperand;

    // The uri element associated with the right operand.
    protected V rightOperand;

    @Override
    public T bind(IBindingContext context) {
        Binding<T> binding = createBinding();

        binding.leftOperand = leftOperand.bind(context);
        binding.rightOperand = rightOperand.bind(context);

        return (T) binding;
    }

    /**
     * @see com.ti.ccstudio.grace.internal.databinding.IUriElement#toOperandText()
     */
    @Override
    public String toOperandText() {
        StringBuilder builder = new StringBuilder();
        builder.append(leftOperand.toOperandText());
        builder.append(" ");
        builder.append(operator);
        builder.append(" ");
        builder.append(rightOperand.toOperandText());
        return builder.toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "value:" + toOperandText();
    }

    protected abstract Binding<T> createBinding();

    public String getGuid() {
        String componentId = leftOperand.getGuid();
        if (componentId == null)
            componentId = rightOperand.getGuid();
        return componentId;
    }
}
