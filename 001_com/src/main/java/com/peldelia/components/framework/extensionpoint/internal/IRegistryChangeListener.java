package com.peldelia.components.framework.extensionpoint.internal;

import java.util.EventListener;

/**
 * An extension registry change event occurs when a deployable units effecting
 * an extension point's configuration are added or removed from the registry,
 * causing a change to the registry.  Clients that are interested in registry
 * change information should register as an registry change listener.
 * 
 */
public interface IRegistryChangeListener extends EventListener {
    /**
   * Notifies that extensions have been added and removed from the registry.
   * 
   * @param event the extension registry event
   */
    public void registryChanged(IRegistryChangeEvent event);
}
