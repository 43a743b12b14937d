package com.ti.ccstudio.grace.databinding;

/**
 * A checked exception that carries only a message string.
 */
public class UriParseException extends Exception {
    public UriParseException(String message) {
        super(message);
    }
}
