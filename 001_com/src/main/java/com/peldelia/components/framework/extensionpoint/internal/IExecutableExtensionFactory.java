package com.peldelia.components.framework.extensionpoint.internal;

/**
 * Factory that creates executable extension instances.
 */
public interface IExecutableExtensionFactory {
    /**
     * Returns the extension object as Object, so callers must cast it.
     */
    public Object create();
}
