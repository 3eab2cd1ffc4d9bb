package com.peldelia.components.framework.extensionpoint.internal;

/**
 * An extension contributor: i.e. the user who appended the extension to a registry.
 */
public interface IContributor {
    /**
     * Returns the name of this contributor.
     * 
     * @return the contributor name
     */
    public String getName();
}
