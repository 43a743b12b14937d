/*
 * Base for one-argument functions written as name(param) in binding expressions, where the result
 * type T1 may differ from the argument type T2. The nested Factory accepts text that starts with
 * the name and its "(" and ends with ")", parses the inner text with a separate parameter factory,
 * and stores that parsed parameter in a new operator. bind creates a unary binding for the
 * subclass and sets its operand to the bound parameter. The result is read-only, and malformed
 * text is reported through exceptions.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

abstract class AbstractFunctionOperator<T1 extends IBind,V1 extends IUriElement<T1>,T2 extends IBind,V2 extends IUriElement<T2>> implements IUriElement<T1> {
	/**
	 * Reuses the single operand of UnaryOperator.Binding and adds IBind so it can be returned as
	 * the function's result.
	 */
	static abstract class Binding<T extends IBind> extends UnaryOperator.Binding<T> implements IBind {
	}

	static abstract class Factory<T extends IBind,V extends IUriElement<T>,T1 extends IBind,V1 extends IUriElement<T1>> implements IOperatorFactory<T,V> {
		private String functionName;
		protected Factory(String functionName) {
			// The opening parenthesis is stored with the name, so a name "f" only matches text
			// beginning "f(" and getOperator returns "f(".
			this.functionName = functionName + "("; //$NON-NLS-1$
		}
		@Override
		@SuppressWarnings("synthetic-access")
		public V parse(String text, boolean isReadOnly, AbstractUriBinding.Factory<T,V> rootFactory, int startIndex) throws UriParseException {
			if (text.startsWith(functionName)) {
				if (text.endsWith(")")) {
					// Function calls are read-only; this throws before the parameter is parsed.
					if (!isReadOnly) {
						composeReadOnlyErrMsg(functionName);
					}
					// An open brace was found at begin, and end.  This is a feature of the language, not mistake.
					String functionParam = text.substring(functionName.length(), text.length() - 1);
					// For "f(x)" the inner text is "x"; it is parsed from index 0, so every
					// operator of the parameter factory is tried.
					V1 paramUri = getParamFactory().parseExpression(functionParam.trim(), isReadOnly, 0);
					if (paramUri != null) {
						AbstractFunctionOperator<T, V,T1,V1> function = createOperator();
						function.functionName = functionName;
						function.operand = paramUri;
						// Unchecked cast: the concrete operator from createOperator must also be
						// of type V.
						return (V)function;
					}
					// A null parse result is reported as a missing parameter.
					composeMissingFunctionParameterErrMsg(functionName);
				}
				else {
                    // We have an illegal opening brace charter, but a legal operator.  The error is an un-terminated brace.
                    int braceEnd = text.lastIndexOf(")"); //$NON-NLS-1$
                    // For "f(x) y" the last ")" is found and " y" is reported where an operator
                    // was expected; with no ")" at all, a missing closing parenthesis is reported.
                    if (braceEnd < 0) {
                        AbstractUriBinding.Factory.composeMissingClosingBraceErrMsg(text, "a ')' closing parenthesis"); //$NON-NLS-1$
                    }
                    else {
                        AbstractUriBinding.Factory.composeMissingOperatorErrMsg(text.substring(braceEnd + 1));
                    }
				}
			}
			// Text not starting with this function's name yields null so other factories can try
			// it.
			return null;
		}
	    protected abstract AbstractFunctionOperator<T, V,T1,V1> createOperator();
		@Override
		public String getOperator() {
			return functionName;
		}
		protected abstract IUriBindingFactory<V1> getParamFactory();
		private static void composeReadOnlyErrMsg(String functionName) throws UriParseException {
            StringBuilder eMsg = new StringBuilder();
            eMsg.append("The '"); //$NON-NLS-1$
            eMsg.append(functionName);
            eMsg.append(")' function is not allowed here."); //$NON-NLS-1$
            eMsg.append("  You cannot use function calls to bind read/write properties."); //$NON-NLS-1$
            throw new UriParseException(eMsg.toString());
		}
		private static void composeMissingFunctionParameterErrMsg(String functionName) throws UriParseException {
			StringBuilder eMsg = new StringBuilder();
			eMsg.append("To be honest, I was expecting the function \""); //$NON-NLS-1$
			eMsg.append(functionName);
			eMsg.append(")\" to have one parameter."); //$NON-NLS-1$
			throw new UriParseException(eMsg.toString());
		}
	}
	protected V2 operand;
	protected String functionName;
	protected abstract UnaryOperator.Binding<T2> createBinding(IBindingContext context);
	@Override
	public T1 bind(IBindingContext context) {
		// Unchecked cast: the binding made by the subclass must implement T1.
		UnaryOperator.Binding<T2> binding = createBinding(context);
		binding.operand = operand.bind(context);
		return (T1)binding;
	}
	@Override
	public String toOperandText() {
		// Rebuilds the call text, e.g. "f(" + "x" + ")" gives "f(x)".
		StringBuilder opText = new StringBuilder();
		opText.append(functionName);
		opText.append(operand.toOperandText());
		opText.append(")"); //$NON-NLS-1$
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
		return operand.getGuid();
	}
}
