/*
 * Lazily creates an ExtensionRegistry with no strategy or tokens on first request and returns that
 * same registry afterwards. The field is static, so every instance of this provider hands out one
 * registry.
 */
package com.peldelia.components.framework.extensionpoint.ext;

import com.peldelia.components.framework.extensionpoint.IExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.impl.registry.ExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.internal.IRegistryProvider;

public class DefaultRegistryProvider implements IRegistryProvider {
    private static IExtensionRegistry INSTANCE;
    public synchronized IExtensionRegistry getRegistry() {
        if(null==INSTANCE){INSTANCE = new ExtensionRegistry(null,null,null);}
        return INSTANCE;
    }
}
