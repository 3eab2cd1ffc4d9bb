package com.peldelia.components.framework.extensionpoint.impl.registry;

import com.peldelia.components.framework.extensionpoint.internal.IContributor;

/**
 * A contributor of extension definitions, as Eclipse's
 * {@link org.eclipse.core.runtime.spi.RegistryContributor}: the contributor id is the key under
 * which its contribution is added and removed, the name is the namespace of its extension points.
 */
public class RegistryContributor implements IContributor {

	private final String actualId;

	private final String actualName;

	private final String hostId;

	private final String hostName;

	/**
	 * @param actualId id of the contributor
	 * @param actualName name of the contributor
	 * @param hostId id of the host contributor (for fragments), or null
	 * @param hostName name of the host contributor, or null
	 */
	public RegistryContributor(String actualId, String actualName, String hostId, String hostName) {
		this.actualId = actualId;
		this.actualName = actualName;
		this.hostId = hostId;
		this.hostName = hostName;
	}

	/**
	 * The host's name for a fragment, else its own.
	 */
	public String getName() {
		return hostId != null ? hostName : actualName;
	}

	org.eclipse.core.runtime.spi.RegistryContributor toEclipse() {
		return new org.eclipse.core.runtime.spi.RegistryContributor(actualId, actualName, hostId, hostName);
	}
}
