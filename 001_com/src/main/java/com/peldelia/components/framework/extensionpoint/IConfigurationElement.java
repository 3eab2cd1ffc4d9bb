package com.peldelia.components.framework.extensionpoint;

/**
 * One element of an extension's configuration, with attributes, child elements and text value.
 */
public abstract interface IConfigurationElement {
	public abstract String getAttribute(String propertyName);

	public abstract String[] getAttributeNames();

	public abstract IConfigurationElement[] getChildren();

	/**
	 * Only the child elements with this name.
	 */
	public abstract IConfigurationElement[] getChildren(String name);

	public abstract IExtension getDeclaringExtension();

	public abstract String getName();

	public abstract Object getParent();

	public abstract String getValue();
}
