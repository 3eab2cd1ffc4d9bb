package com.peldelia.components.framework.extensionpoint.internal;

import com.peldelia.components.framework.extensionpoint.IExtensionRegistry;

/**
 * This interface is implemented by extension point classes who require access to the registry
 * 
 */
public interface IRegistryProvider {

    /**
     * Returns an extension registry that may be used to access extension information.
     */
    public IExtensionRegistry getRegistry();

}
