package com.peldelia.components.framework.extensionpoint.internal;

/**
 * Holds shared plug-in identifier strings and the numeric error codes of the extension-point
 * runtime.
 */
public interface IRuntimeConstants {

    public static final String PI_RUNTIME = "org.eclipse.core.runtime"; //$NON-NLS-1$

    public static final String PI_COMMON = "org.eclipse.equinox.common"; //$NON-NLS-1$

    // System wide error codes
    /**
     * Predefined error code indicating that a run time plug-in failed
     * due to a problem in the plugin code.
     */
    public final static int PLUGIN_ERROR = 2;

    /**
     * Predefined error code indicating that the runtime could not save
     * the plugin metadata.
     * 
     */
    public final static int FAILED_WRITE_METADATA = 5;
}
