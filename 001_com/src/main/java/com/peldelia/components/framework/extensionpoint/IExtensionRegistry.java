/*
 * Looks up extension points by identifier, or returns all of them.
 */
package com.peldelia.components.framework.extensionpoint;

public interface IExtensionRegistry {
	public IExtensionPoint getExtensionPoint(
			String extensionPointId);

	public IExtensionPoint[] getExtensionPoints();

}
