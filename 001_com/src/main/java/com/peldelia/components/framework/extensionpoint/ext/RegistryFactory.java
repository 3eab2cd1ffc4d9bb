/*
 * Static helpers around the extension registry: build a standalone registry, fetch the default one
 * from the globally installed provider, and install that provider.
 */
package com.peldelia.components.framework.extensionpoint.ext;

import com.peldelia.components.framework.extensionpoint.IExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.impl.registry.ExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.impl.registry.RegistryProviderFactory;
import com.peldelia.components.framework.extensionpoint.impl.registry.RegistryStrategy;
import com.peldelia.components.framework.extensionpoint.internal.IRegistryProvider;

import java.io.File;

public final class RegistryFactory {

	/**
	 * Builds a new registry on each call, separate from the default one that getRegistry returns.
	 */
	public static IExtensionRegistry createRegistry(
			RegistryStrategy strategy, Object masterToken, Object userToken) {
		return new ExtensionRegistry(strategy, masterToken, userToken);
	}

	/**
	 * Returns null rather than throwing when no default provider is installed.
	 * DefaultExtensionPointConfigManager's static block installs one.
	 */
	public static IExtensionRegistry getRegistry() {
		IRegistryProvider defaultRegistryProvider = RegistryProviderFactory.getDefault();
		if (defaultRegistryProvider == null) {
			return null;
		}
		return defaultRegistryProvider.getRegistry();
	}

	public static RegistryStrategy createOSGiStrategy(File[] storageDirs,
			boolean[] cacheReadOnly, Object token) {
		return null; // no strategy
	}

	/**
	 * Sets the provider that getRegistry consults from then on.
	 */
	public static void setDefaultRegistryProvider(IRegistryProvider provider) {
		RegistryProviderFactory.setDefault(provider);
	}
}
