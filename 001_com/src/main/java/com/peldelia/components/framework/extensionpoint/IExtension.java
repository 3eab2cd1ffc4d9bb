package com.peldelia.components.framework.extensionpoint;

/**
 * One contribution to an extension point, holding its configuration elements.
 */
public abstract interface IExtension {
	public abstract IConfigurationElement[] getConfigurationElements();

	public abstract String getExtensionPointSimpleIdentifier();

	public abstract String getSimpleIdentifier();
}
