package com.peldelia.components.framework.extensionpoint.internal;

import com.peldelia.components.framework.extensionpoint.IConfigurationElement;

/**
 * An executable extension is a configuration element attribute value
 * that can be instantiated as Java class extending a certain base class or
 * implementing a certain interface.
 */
public interface IExecutableExtension {
    /**
     * Initializes this executable extension with the given construction data.
     *
     * @param config  the configuration element (in the plug-in manifest) for this
     *   extension instance; useful for finding out what extension point this is
     *   an extension of, who the contributing plug-in is, etc
     * @param propertyName the name of an attribute of the given configuration
     *   element identifying which attribute of the extension in the plug-in
     *   manifest this is; for elements which have a "class" attribute, this is
     *   typically "class"
     * @param data an object with additional data to be passed to this executable
     *   extension, or <code>null</code> if none. For instance, this could be a
     *   java.util.Hashtable.
     */
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data);
}
