package com.peldelia.components.framework.extensionpoint.internal;

import com.peldelia.components.framework.extensionpoint.IExtension;
import com.peldelia.components.framework.extensionpoint.IExtensionPoint;

/**
 * An extension delta object reflects just a single occurrence of an extension.
 * 
 */
public interface IExtensionDelta {
    /**
     * The extension referenced in this delta has been added to the extension
     * registry.
     * 
     * @see #getKind()
     */
    public final static int ADDED = 0x1;

    /**
     * The extension referenced in this delta has been removed from the extension
     * registry.
     * 
     * @see #getKind()
     */
    public final static int REMOVED = 0x2;

    /**
     * Returns the extension point object associated with this delta.
     * That is, the extension point which were removed or added.
     * 
     * @return the extension point or <code>null</code> if not available
     */
    public IExtensionPoint getExtensionPoint();

    /**
     * Returns the extension object referenced in this delta.
     * 
     * @return the extension or <code>null</code> if not available
     */
    public IExtension getExtension();

    /**
     * Returns the kind of change that this delta reflects.
     * 
     * @return the kind of change that happened to the extension.
     * @see #ADDED
     * @see #REMOVED
     */
    public int getKind();
}
