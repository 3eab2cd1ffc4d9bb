package com.peldelia.components.framework.extensionpoint.internal;

/**
 * Represents a change event to the extension registry.  Clients that are
 * interested in registry change information should register as an IRegistryChangeListener.
 * 
 */
public interface IRegistryChangeEvent {
    /**
     * Returns an array of extension deltas for all changed extension points
     * in this registry event.  Returns an empty array if no extension points have changed.
     * 
     * This method should be called whenever it is necessary for a client to know everything 
     * that has changed.  It is also possible to obtain deltas for just a specified extension point,
     * or just a particular extension point and extension.
     * 
     * @return an array of extension deltas
     * @see #getExtensionDeltas(java.lang.String)
     * @see #getExtensionDeltas(java.lang.String, java.lang.String)
     */
    public IExtensionDelta[] getExtensionDeltas();

    /**
     * Returns an array of deltas for a particular extension point id in this registry change event.
     * For each extension registry change event, the client has the option to
     * obtain the entire set of deltas, or obtain them one at a time.  If the client is interested
     * only in particular extension points, this method returns only the deltas that relate to 
     * the specified id.
     * Returns an empty array if no extensions have changed for the given id.
     * 
     * @param extensionPointId the unique identifier of the extension point
     * @return extension registry change deltas for the provided extension point id
     * @see #getExtensionDeltas(java.lang.String, java.lang.String)
     */
    public IExtensionDelta[] getExtensionDeltas(String extensionPointId);

    /**
     * Returns an array of deltas for a particular namespace and extension point id in this registry change event.
     * Typically in response to an extension event, the client has the option to
     * obtain the entire set of deltas, or obtain them one at a time.  If the client is interested
     * only in particular extensions, this method returns only the deltas that relate to 
     * the specified namespace and id.  A namespace is contributed by a plug-in, so
     * this is useful only for clients who are obtaining the deltas plug-in by plug-in.
     * Returns an empty array if no extension in the given namespace have changed for the given extension point id.
     * @param namespace namespace to obtain changes for
     * @param extensionPointId the unique identifier of the extension point
     * @return extension registry change deltas for the provided extension point id
     * @see #getExtensionDeltas(java.lang.String)
     */
    public IExtensionDelta[] getExtensionDeltas(String namespace, String extensionPointId);

    /**
     * Returns an extension registry change delta for a particular namespace, extension point id, and extension
     * label in this registry change event.
     * Typically in response to an extension event, the client has the option to
     * obtain the entire set of deltas, or obtain them one at a time.  If the client is interested
     * only in particular extensions, this method returns only the deltas that relate to 
     * the specified namespace, id and label.  A label is unique within a namespace 
     * contributed by a single plug-in.
     * @param namespace namespace to obtain changes for
     * @param extensionPointId the unique identifier of the extension point
     * @param label label
     * @return extension registry change delta for the provided extension point id
     */
    public IExtensionDelta getExtensionDelta(String namespace, String extensionPointId, String label);
}
