/*
 * Groups two or three operator factories of equal precedence and acts as one factory for them.
 * parse finds the operator whose symbol occurs rightmost in the input and hands the whole string
 * to that operator's own parse, so the expression is split at its rightmost operator of this
 * precedence. getOperator reports the first member's symbol.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

import java.util.ArrayList;

/**
 * Encapsulates a list of UriBindings together that all share 
 * the same precedence (e.g. + and - operators).
 */
class OperatorList<T extends IBind, V extends IUriElement<T>> 
    implements IOperatorFactory<T, V> 
{
    /**
     * Holds two or three entries, depending on the constructor, so get(0) in getOperator always
     * has an element.
     */
    ArrayList<IOperatorFactory<T, V>> samePrecedenceOperators;
    
    OperatorList(IOperatorFactory<T, V> op1, IOperatorFactory<T, V> op2) {
        samePrecedenceOperators = new ArrayList<IOperatorFactory<T,V>>(2);      
        samePrecedenceOperators.add(op1); 
        samePrecedenceOperators.add(op2); 
    }
    
    OperatorList(IOperatorFactory<T, V> op1, 
                 IOperatorFactory<T, V> op2, 
                 IOperatorFactory<T, V> op3) 
    {
        samePrecedenceOperators = new ArrayList<IOperatorFactory<T,V>>(3);
        samePrecedenceOperators.add(op1); 
        samePrecedenceOperators.add(op2); 
        samePrecedenceOperators.add(op3); 
    }

    public V parse(String instr, boolean mustBeTrue, 
                    AbstractUriBinding.Factory<T, V> factory, int offset) 
        throws UriParseException 
    {
        // Starts at -1, so an operator wins only when its position is greater than -1.
        int bestPos = -1;
        IOperatorFactory<T, V> bestOperator = null;
        for (IOperatorFactory<T, V> uriOperator: samePrecedenceOperators) {
            int pos = factory.findLastIndexOf(instr, uriOperator.getOperator());
            // The comparison is strict, so on equal positions the factory listed earlier keeps the
            // win. For example, in "a-b+c" '-' is at 1 and '+' at 3, so '+' is chosen.
            if (pos > bestPos) {
                bestPos = pos;
                bestOperator = uriOperator; 
            }
        }

        if (bestOperator != null) {
            return bestOperator.parse(instr, mustBeTrue, factory, offset); 
        } else {
            // No member symbol was found, so this precedence level does not apply to the input.
            return null; 
        }
    }

    /**
     * A list has no single symbol of its own, so the first member's symbol stands for the group.
     */
    public String getOperator() {
        return samePrecedenceOperators.get(0).getOperator(); 
    }
}
