/*
 * Base for named identifiers in binding expressions, and home of the shared expression parser.
 * parseUri sends value URIs, as judged by UriUtility, to parseExpression and other text to
 * parseLiteral. parseExpression tries the registered operator factories in order, then a
 * parenthesised group, then a literal, then an identifier, and the first success wins. Operator
 * factories split text through findFirstIndexOf and findLastIndexOf, which use a chain of bracket
 * pairs to skip occurrences nested inside brackets. The identifier text serves as both the guid
 * and the operand text.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;

import java.util.ArrayList;

public abstract class AbstractUriBinding<T extends IBind> implements IUriElement<T> {
	public static abstract class Factory<T extends IBind,V extends IUriElement<T>> implements IUriBindingFactory<V> {
		/**
		 * Singly linked chain of bracket pairs; the head is always "(" and ")", and addBraces
		 * inserts new pairs right after the head.
		 */
		private static class Bracket {
			private String openingBrace;
			private String closingBrace;
			private Bracket link;
			Bracket(String openingBrace, String closingBrace, Bracket link) {
				this.openingBrace = openingBrace;
				this.closingBrace = closingBrace;
				this.link = link;
			}
			/**
			 * Counts openings at or before offset, minus closings when the two differ; a positive
			 * result means offset is inside this pair, e.g. "a(b,c)" at offset 3 sees one "(" and
			 * no ")". When opening and closing are the same string, an odd count means inside. If
			 * not inside this pair, the rest of the chain is asked.
			 */
			boolean isInBracket(String text, int offset) {
				int braceCount = countBraces(text, openingBrace, offset);
				if (braceCount > 0) {
					if (closingBrace.compareTo(openingBrace) != 0) {
						braceCount -= countBraces(text, closingBrace, offset);
					}
					if ((closingBrace.compareTo(openingBrace) != 0) ? (braceCount > 0) : ((braceCount & 1) != 0)) {
						return true;
					}
				}
				if (link != null) {
					return link.isInBracket(text, offset);
				}
				return false;
			}
			/**
			 * Counts occurrences of brace that start at or before offset, skipping any preceded by
			 * a backslash or lying inside a pair linked after this one.
			 */
			private int countBraces(String text, String brace, int offset) {
				int braceCount = 0;
                int off = 0, braceLength = brace.length();
				while (off <= offset) {
					int braceStart = text.indexOf(brace, off);
					if ((braceStart >= 0) && (braceStart <= offset)) {
						off = braceStart + braceLength;
						// Do not count the brace if the start of the brace is protected by a '\',
						// or if it lies inside another pair of braces
						// TODO: should this also check that the brace is not protected by two '\'s
						if ((braceStart == 0) || ((text.charAt(braceStart - 1) != '\\') &&
								((link == null) || (!link.isInBracket(text, braceStart))))) {
	                        ++braceCount;
						}
					}
					else {
						break;
					}
				}
				return braceCount;
			}
		}
		/**
		 * Order matters: parseExpression tries factories in this order, and each factory is handed
		 * its own position as startIndex.
		 */
		private ArrayList<IOperatorFactory<T,V>> operatorFactories = new ArrayList<IOperatorFactory<T,V>>();
		private Bracket brackets = null;
		public Factory() {
			brackets = new Bracket("(", ")", null); //$NON-NLS-1$ $NON-NLS-2$
		}
		protected void addOperatorFactory(IOperatorFactory<T,V> operatorFactory) {
			operatorFactories.add(operatorFactory);
		}
		protected void addBraces(String opening, String closing) {
			brackets.link = new Bracket(opening, closing, brackets.link);
		}
		boolean isOperatorInAnyBrackets(String text, int indexOfOperator) {
			// The bracket chain is set in the constructor, so the null branch only applies if it
			// is cleared.
			return (brackets == null) ? false : brackets.isInBracket(text, indexOfOperator);
		}
		protected abstract V parseLiteral(String text) throws UriParseException;
		protected V parseLiteralOperand(String text) throws UriParseException {
			return parseLiteral(text);
		}
		@Override
		public V parseUri(String text, boolean isReadOnly) throws UriParseException {
			if ((text == null) || (text.length() == 0)) {
				return null;
			}
			else if (UriUtility.isValue(text)) {
				text = UriUtility.getPath(text);
				text = text.trim();
				return parseExpression(text.trim(), isReadOnly, 0);
			}
			else {
				return parseLiteral(text);
			}
		}
		/**
		 * "(a + b)" is reparsed as "a + b" from index 0; text opening with "(" but not ending with
		 * ")" throws, naming either the missing ")" or the text from the last ")" on; text not
		 * starting with "(" gives null.
		 */
		private V parseParentheses(String text, boolean isReadOnly) throws UriParseException {
			if (text.startsWith("(")) { //$NON-NLS-1$
				if (text.endsWith(")")) { //$NON-NLS-1$
					text = text.substring(1, text.length() - 1);
					return parseExpression(text.trim(), isReadOnly, 0);
				}
				// We have an illegal opening brace charter, but a legal operator.  The error is an un-terminated brace.
				int braceEnd = text.lastIndexOf(")"); //$NON-NLS-1$
				if (braceEnd < 0) {
					composeMissingClosingBraceErrMsg(text, "')' parenthesis"); //$NON-NLS-1$
				}
				else {
					composeMissingOperatorErrMsg(text.substring(braceEnd));
				}
			}
			return null;
		}
		@SuppressWarnings("synthetic-access")
		public V parseExpression(String text, boolean isReadOnly, int startIndex) throws UriParseException {
			if ((text == null) || (text.length() == 0)) {
			    throw new UriParseException("Empty param"); //$NON-NLS-1$
			}
			V operand = null;
			// startIndex lets an operator factory skip earlier factories when parsing its
			// operands; each factory receives its own index i.
			for (int i = startIndex; i < operatorFactories.size(); ++i) {
				operand = operatorFactories.get(i).parse(text, isReadOnly, this, i);
				if (operand != null) {
					break;
				}
			}
			if (operand == null) {
				operand = parseParentheses(text, isReadOnly);
			}
			String literalErrMsg = null;
			if (operand == null) {
				try {
					operand = parseLiteralOperand(text);
				}
				catch (UriParseException e) {
				    // A literal error on text starting with a digit is thrown at once, since such
				    // text cannot be an identifier; otherwise its message is kept for the
				    // identifier error.
				    if (Character.isDigit(text.charAt(0))) {
				    	// if the first character is a number, then we know it was suppose to be a literal, and not an identifier
				    	// since identifiers cannot start with a number.  Therefore, pass the exception on!
				    	throw e;
				    }
				    else {
				    	// Keep the message; it is reported if the text is not a valid identifier either
				    	literalErrMsg = e.getLocalizedMessage();
				    }
				}
			}
			if (operand == null) {
			    // Identifiers are tried last, after operators, parentheses and literals all fail.
			    operand = parseIdentifier(text, literalErrMsg);
			}
			return operand;
		}
		protected abstract V bindValue(String text);
		@SuppressWarnings("hiding")
        protected V parseIdentifier(String text, String literalErrMsg) throws UriParseException {
		    for (int i = 0; i < text.length(); i++) {
			    char ch = text.charAt(i);
			    if (!Character.isJavaIdentifierPart(ch) && (ch != '$') && (ch != '[') && (ch != ']') && (ch != '.')) {
			    	StringBuilder chars = new StringBuilder(ch);
			    	while (i < text.length()) {
				    	ch = text.charAt(i);
				    	if (Character.isJavaIdentifierPart(ch) || (ch == '$') ||
				    		(ch == '[') || (ch == ']') || (ch == '.')) {
				    		break;
				    	}
				    	chars.append(ch);
				    	++i;
			    	}
				    String unrecognizedText = chars.toString();
				    if (unrecognizedText.trim().length() == 0) {
					    composeUnexpectedWhiteSpaceErrMsg(text);
				    }
				    composeUnrecognizedTextErrMsg(unrecognizedText, literalErrMsg);
			    }
		    }
		    return bindValue(text);
		}
        /**
         * The bracket test is made at the position just before the operator; an occurrence at
         * index 0 or no occurrence (-1) is returned directly, and -1 is also returned when
         * skipping nested occurrences passes the end of the text.
         */
        int findFirstIndexOf(String text, String operator, int fromIndex) {
        	int offset = fromIndex;
        	while (true) {
        		int operatorIndex = text.indexOf(operator, offset);
        		if ((operatorIndex > 0) && isOperatorInAnyBrackets(text, operatorIndex - 1)) {
        			offset = operatorIndex + operator.length();
        			if (offset >= text.length()) {
                        operatorIndex = -1;
        				break;
        			}
        		}
        		else {
        			return operatorIndex;
        		}
        	}
        	return -1;
        }
        /**
         * Searches backwards, skipping occurrences whose preceding position lies inside brackets;
         * returns -1 if none is found and 0 for an occurrence at the very start.
         */
        int findLastIndexOf(String text, String operator) {
                int operatorIndex = text.lastIndexOf(operator);
                while ((operatorIndex > 0) && isOperatorInAnyBrackets(text, operatorIndex - 1)) {
                        operatorIndex = text.lastIndexOf(operator, operatorIndex - 1);
                }
                return operatorIndex;
        }
		/**
		 * Steps through closing and opening braces in pairs, both found outside nested brackets,
		 * and stops when no further opening exists or the closing found lies before the next
		 * opening; returns that closing index, or -1.
		 */
		int findMatchingBrace(String text, String openningBrace, String closingBrace) {
			int firstOperatorWithinParentheses = -1;
			int i = -1;
			do {
				i = findFirstIndexOf(text, closingBrace, i + 1);
				firstOperatorWithinParentheses = findFirstIndexOf(text, openningBrace, firstOperatorWithinParentheses + 1);
			} while ((firstOperatorWithinParentheses >= 0) && (i > firstOperatorWithinParentheses));
			return i;
		}
		/**
		 * Always throws; the String return type is never reached.
		 */
		static String composeUnexpectedWhiteSpaceErrMsg(String text) throws UriParseException {
			StringBuilder eMsg = new StringBuilder();
			eMsg.append("Unexpected white space was found in the following expression "); //$NON-NLS-1$
			eMsg.append("\""); //$NON-NLS-1$
			eMsg.append(text);
			eMsg.append("\""); //$NON-NLS-1$
			eMsg.append(".  To be honest, I was expecting an operator, or something other than blank."); //$NON-NLS-1$
			throw new UriParseException(eMsg.toString());
		}
		/**
		 * Always throws; a value type is added to the message when the factory's class name has a
		 * "." after its last "Uri", e.g. "p.AUriB.C" yields "b".
		 */
		private void composeUnrecognizedTextErrMsg(String text, String literalErrMsg) throws UriParseException {
			StringBuilder eMsg = new StringBuilder();
			eMsg.append("Unexpected character"); //$NON-NLS-1$
			if (text.length() > 1) {
				eMsg.append("s "); //$NON-NLS-1$
				eMsg.append("\""); //$NON-NLS-1$
				eMsg.append(text);
				eMsg.append("\""); //$NON-NLS-1$
				eMsg.append(" were"); //$NON-NLS-1$
			}
			else {
				eMsg.append(" "); //$NON-NLS-1$
				eMsg.append("'"); //$NON-NLS-1$
				eMsg.append(text);
				eMsg.append("'"); //$NON-NLS-1$
				eMsg.append(" was"); //$NON-NLS-1$
			}
			eMsg.append(" found."); //$NON-NLS-1$
			eMsg.append("  If this was suppose to be an operator, it is not supported"); //$NON-NLS-1$
			String factoryClassName = getClass().getName();
			int i = factoryClassName.lastIndexOf("Uri"); //$NON-NLS-1$
			if (i > 0) {
				int j = factoryClassName.lastIndexOf("."); //$NON-NLS-1$
				if (j > i) {
					// There should always be an other dot after "Uri", if you change the name of the class, make sure it is named xxxxUriyyyy.java
					String valueType = factoryClassName.substring(i + 3, j).toLowerCase();
					eMsg.append("  for "); //$NON-NLS-1$
					eMsg.append(valueType);
					eMsg.append(" types"); //$NON-NLS-1$
				}
			}
			eMsg.append("."); //$NON-NLS-1$
			if (literalErrMsg != null) {
			    eMsg.append("  Also, I do not recognize this as part of a literal.  ");
			    eMsg.append(literalErrMsg);
			}
			throw new UriParseException(eMsg.toString());
		}
		/**
		 * Always throws; also used by function operators for text after a closing parenthesis.
		 */
		static void composeMissingOperatorErrMsg(String text) throws UriParseException {
			StringBuilder eMsg = new StringBuilder();
			eMsg.append("To be honest, I was expecting to find an operator at the beginning of this expression:"); //$NON-NLS-1$
			eMsg.append(" "); //$NON-NLS-1$
			eMsg.append(text);
			throw new UriParseException(eMsg.toString());
		}
		/**
		 * Always throws; bracketDescription names the missing closing bracket.
		 */
		static void composeMissingClosingBraceErrMsg(String text, String bracketDescription) throws UriParseException {
			StringBuilder eMsg = new StringBuilder();
			eMsg.append("To be honest, I was expecting to find a terminating "); //$NON-NLS-1$
			eMsg.append(bracketDescription);
			eMsg.append(" after \""); //$NON-NLS-1$
			eMsg.append(text);
			eMsg.append("\"."); //$NON-NLS-1$
			throw new UriParseException(eMsg.toString());
		}
	}
	/**
	 * Raw identifier text; toOperandText and getGuid return it unchanged.
	 */
	protected String identifier;
	public AbstractUriBinding(String identifier) {
		this.identifier = identifier;
	}
	public String toOperandText() {
		return identifier;
	}
	@Override
	public String toString() {
        StringBuilder objectDescription = new StringBuilder();
        objectDescription.append("value:"); //$NON-NLS-1$
        objectDescription.append(identifier);
        return objectDescription.toString();
	}
	public void dispose() {
	}
	@Override
	public String getGuid() {
		return identifier;
	}
}
