/*
 * Loads, reloads and unloads extension definition files in the default extension registry. Each
 * file or URL becomes a contribution named by its absolute path or URL string, and removal looks
 * up that same string. A file can therefore be replaced or dropped only when given in the same
 * form. Null lists are skipped, and the URL variants mirror the file variants. A static block
 * makes sure a default registry provider exists first.
 */
package com.peldelia.components.framework.extensionpoint.ext;

import com.peldelia.components.framework.extensionpoint.IExtensionPointConfigManager;
import com.peldelia.components.framework.extensionpoint.IExtensionRegistryFactory;
import com.peldelia.components.framework.extensionpoint.impl.registry.ExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.impl.registry.RegistryContributor;
import com.peldelia.components.framework.extensionpoint.impl.registry.RegistryProviderFactory;
import com.peldelia.components.framework.extensionpoint.internal.IContributor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DefaultExtensionPointConfigManager implements IExtensionPointConfigManager{

	static{
		if(null == RegistryProviderFactory.getDefault()){
			RegistryFactory.setDefaultRegistryProvider(new DefaultRegistryProvider());
		}
	}

	/**
	 * Each file is handled alone; a file that fails to load is reported and the next file still
	 * loads.
	 */
	public void loadExtensionPoint(File[] added, File[] modified, File[] removed) {
		if(null != added){
			for(File file:added){
				try {
					addPluginFile(new FileInputStream(file),file.getAbsolutePath());
				} catch (Throwable t) {
					System.out.println("Load file "+file.getAbsolutePath()+" error: "+t);
				}
			}
		}
		// Removals run after additions, so a file listed in both added and removed ends up absent.
		// Removal errors are dropped silently.
		if(null != removed){
			for(File file:removed){
				try {
					removePluginFile(file.getAbsolutePath());
				} catch (Throwable t) {
				}
			}
		}
		if(null != modified){
			for(File file:modified){
				// Removal comes before re-adding, so if opening the file then fails, the old
				// contribution stays removed.
				try {
					removePluginFile(file.getAbsolutePath());
					addPluginFile(new FileInputStream(file),file.getAbsolutePath());
				} catch (Throwable t) {
					System.out.println("Load file "+file.getAbsolutePath()+" error: "+t);
				}
			}
		}
	}
	
	private void removePluginFile(String removedContributorId) {
		ExtensionRegistry defaultRegistry = (ExtensionRegistry) RegistryFactory.getRegistry();
		defaultRegistry.remove(removedContributorId);
	}
	private void addPluginFile(InputStream is, String contributionName) throws FileNotFoundException {
		ExtensionRegistry defaultRegistry = (ExtensionRegistry) IExtensionRegistryFactory.INSTANCE.getExtensionRegistry();
		// The path is passed both as the contributor's first argument and as the contribution
		// name, matching the string that removal later passes.
		IContributor contributor = new RegistryContributor(contributionName,"",null, null);		
		defaultRegistry.addContribution(is, contributor, true, contributionName,  null,  null);
	}
	public void loadExtensionPoint(URL[] added, URL[] modified, URL[] removed) {
		if(null != added){
			for(URL url:added){
				try {
					addPluginFile(url.openStream(), url.toString());
				} catch (Throwable t) {
					System.out.println("Load file "+url+" error: "+t);
				}
			}
		}
		if(null != removed){
			for(URL url:removed){
				try {
					removePluginFile(url.toString());
				} catch (Throwable t) {
				}
			}
		}
		if(null != modified){
			for(URL url:modified){
				try {
					removePluginFile(url.toString());
					addPluginFile(url.openStream(), url.toString());
				} catch (Throwable t) {
					System.out.println("Load file "+url+" error: "+t);
				}
			}
		}			
	}

	/**
	 * Every classpath resource with this name is added. For example, the same file name in two
	 * jars gives two URLs, and each becomes a separate contribution.
	 */
	public void loadExtensionPoint(String extensionFileName) {
		Enumeration<URL> enm = null ;
		try {
			 enm = DefaultExtensionPointConfigManager.class.getClassLoader().getResources(extensionFileName);
		} catch (IOException e) {
			System.out.println("Load file "+extensionFileName+" error.");
			return ;
		}
		List<URL> added = new ArrayList<URL>();
		if(enm != null){
			while(enm.hasMoreElements()){
				URL url = enm.nextElement();
				added.add(url);
			}
		}
		
		loadExtensionPoint(added.toArray(new URL[added.size()]), null, null);
	}
	
	
}
