/*
 * One contributed extension, with its configuration elements, its own identifier and its extension
 * point's identifier.
 */
package com.peldelia.components.framework.extensionpoint;

public interface IExtension {
	public IConfigurationElement[] getConfigurationElements();

	public String getExtensionPointSimpleIdentifier();

	public String getSimpleIdentifier();
}
