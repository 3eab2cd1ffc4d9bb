/*
 * An extension point, with its identifier, schema reference, the extensions plugged into it (all
 * or by id) and their configuration elements.
 */
package com.peldelia.components.framework.extensionpoint;

public interface IExtensionPoint {
	public IConfigurationElement[] getConfigurationElements();

	public IExtension getExtension(String extensionId);

	public IExtension[] getExtensions();

	public String getSchemaReference();

	public String getSimpleIdentifier();
}
