package com.peldelia.components.framework.extensionpoint;

/**
 * Declared extension point that collects the extensions contributed to it.
 */
public abstract interface IExtensionPoint {
	public abstract IConfigurationElement[] getConfigurationElements();

	public abstract IExtension getExtension(String extensionId);

	public abstract IExtension[] getExtensions();

	public abstract String getSchemaReference();

	public abstract String getSimpleIdentifier();
}
