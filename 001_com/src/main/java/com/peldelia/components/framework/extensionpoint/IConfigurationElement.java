/*
 * Describes one node of an extension's configuration tree, with its named attributes, text value,
 * children, parent and declaring extension.
 */
package com.peldelia.components.framework.extensionpoint;

public interface IConfigurationElement {
	public String getAttribute(String propertyName);

	public String[] getAttributeNames();

	public IConfigurationElement[] getChildren();

	public IConfigurationElement[] getChildren(String name);

	public IExtension getDeclaringExtension();

	public String getName();

	public Object getParent();

	public String getValue();
}
