/*
 * Default factory that returns the registry from the installed default provider, or null when no
 * provider is installed.
 */
package com.peldelia.components.framework.extensionpoint.ext;

import com.peldelia.components.framework.extensionpoint.IExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.IExtensionRegistryFactory;

public class DefaultExtensionRegistryFactory implements IExtensionRegistryFactory {
    public IExtensionRegistry getExtensionRegistry() {
        return RegistryFactory.getRegistry();
    }
}
