package com.peldelia.components.framework.extensionpoint;

/**
 * Looks up extension points by identifier.
 */
public abstract interface IExtensionRegistry {
	public abstract IExtensionPoint getExtensionPoint(
			String extensionPointId);

	public abstract IExtensionPoint[] getExtensionPoints();

}
