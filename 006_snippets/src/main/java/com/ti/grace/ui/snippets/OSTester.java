/*
 * Answers an Eclipse expression property test from OSGi and JVM system properties, so a visibility
 * condition can depend on the host platform.
 */
package com.ti.grace.ui.snippets;

import org.eclipse.core.expressions.PropertyTester;

public class OSTester extends PropertyTester {

    // The Grace snippet is hidden on macOS and on 64-bit Linux
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any other property name yields false, not an error.
        if (property.equals("showGraceSnippet")) {
        	if (System.getProperty("osgi.os").equals("macosx")) {
                return false;
            } else {
            	// sun.arch.data.model gives the JVM's bit width, so a 32-bit JVM on 64-bit Linux
            	// still returns true.
            	if (System.getProperty("osgi.os").equals("linux") &&
            		System.getProperty("sun.arch.data.model").equals("64")) {
            		return false;
            	} else return true;
            }
        } else {
            return false;
        }
    }
}
