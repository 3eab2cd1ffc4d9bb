/*
 * Hands out the extension registry. INSTANCE is the default factory, which asks the current
 * registry provider for it.
 */
package com.peldelia.components.framework.extensionpoint;

import com.peldelia.components.framework.extensionpoint.ext.DefaultExtensionRegistryFactory;

public interface IExtensionRegistryFactory {
	public static final IExtensionRegistryFactory INSTANCE = new DefaultExtensionRegistryFactory();
	public IExtensionRegistry getExtensionRegistry();
}
