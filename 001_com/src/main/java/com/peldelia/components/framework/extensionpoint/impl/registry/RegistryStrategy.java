package com.peldelia.components.framework.extensionpoint.impl.registry;

import java.io.File;

/**
 * The strategy of an {@link ExtensionRegistry}: Eclipse's registry strategy (cache locations and
 * XML parser), running without OSGi.
 */
public class RegistryStrategy extends org.eclipse.core.runtime.spi.RegistryStrategy {

	/**
	 * @param storageDirs cache locations, null for none
	 * @param cacheReadOnly whether each location is read-only
	 */
	public RegistryStrategy(File[] storageDirs, boolean[] cacheReadOnly) {
		super(storageDirs, cacheReadOnly);
	}
}
