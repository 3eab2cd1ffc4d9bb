/*
 * Entry point for loading extension definitions into the registry from files, URLs or a classpath
 * resource name. INSTANCE is the shared default manager, built when this interface is first
 * initialized.
 */
package com.peldelia.components.framework.extensionpoint;

import com.peldelia.components.framework.extensionpoint.ext.DefaultExtensionPointConfigManager;

import java.io.File;
import java.net.URL;

public interface IExtensionPointConfigManager {

	public static final String DEFAULT_NAMESPACE_ID= "";
	public static final String DEFAULT_NAMESPACE_ID_PREFIX ="."; 
	
	public static final IExtensionPointConfigManager INSTANCE = new DefaultExtensionPointConfigManager();
	
	public void loadExtensionPoint(File[] added, File[] modified, File[] removed);
	public void loadExtensionPoint(URL[] added, URL[] modified, URL[] removed);
	public void loadExtensionPoint(String extensionFileName);
}
