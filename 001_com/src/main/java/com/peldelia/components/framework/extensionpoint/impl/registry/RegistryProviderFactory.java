package com.peldelia.components.framework.extensionpoint.impl.registry;

import com.peldelia.components.framework.extensionpoint.internal.IRegistryProvider;

/**
 * Holds the default registry provider.
 */
public final class RegistryProviderFactory {

	private static volatile IRegistryProvider defaultProvider;

	private RegistryProviderFactory() {
	}

	/**
	 * @return the default provider, or null when none has been set
	 */
	public static IRegistryProvider getDefault() {
		return defaultProvider;
	}

	/**
	 * @param provider the new default provider
	 */
	public static void setDefault(IRegistryProvider provider) {
		defaultProvider = provider;
	}
}
