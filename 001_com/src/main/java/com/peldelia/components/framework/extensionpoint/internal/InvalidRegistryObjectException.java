package com.peldelia.components.framework.extensionpoint.internal;

/**
 * The exception that is thrown when client tries to call a method on an 
 * invalid registry object.
 * 
 */
public class InvalidRegistryObjectException extends RuntimeException {
    /**
     * Unchecked, so callers need not catch it. Every instance carries the same fixed message.
     */
    private static final long serialVersionUID = 1L;

    private static final String MESSAGE = "Invalid registry object";

    /**
     * Constructs an InvalidRegistryObjectException.
     */
    public InvalidRegistryObjectException() {
        super(MESSAGE);
    }
}
