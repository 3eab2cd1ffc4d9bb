/*
 * Detects a TongWeb server by reading the tongweb.root system property, finding lib/twns.jar under
 * it and reading the jar manifest's Implementation-Version, minus a leading 'v'. inspect() stores
 * that version in currentVersion, so getCurrentVersion returns null until inspect succeeds or the
 * setter is called. getHttpPort is separate from inspect: it takes the twns.port property, or else
 * the first http-listener port in config/twns.xml, and returns 0 when neither gives one. The JNDI
 * and extension getters return fixed null or 0.
 */
package com.peldelia.system.config.impl;

import com.allavan.internal.system.AbstractServerTypeAware;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.IOUtil;
import com.allavan.system.utility.StringUtil;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TongWeb服务器类型适配器
 *
 */
public class TongWebAware extends AbstractServerTypeAware{

	private static Logger log = LogFactory.getLogger(TongWebAware.class);
	private String currentVersion=null ;
	@Override
	public String getCurrentVersion() {
		return currentVersion;
	}

	@Override
	public Object getExtValue(Object key) {
		return null;
	}

	@Override
	public int getHttpPort() {
		String port=System.getProperty("twns.port");
		// The twns.port property wins over the XML file whenever it is non-empty.
		if(StringUtil.isNotEmpty(port)){
			return Integer.parseInt(port);
		}
		try{
			String home=System.getProperty("tongweb.root");
			if(home==null || "".equals(home.trim()))return 0;
			File configFile=new File(home,"/config/twns.xml");
			if(!configFile.exists())return 0;
			// Any parse error thrown here is caught below, logged, and gives a port of 0.
			Document doc=TongWebHelper.parseFileThrowsException(configFile, "-//TONGTECH,CO.LTD");
			NodeList nodeList=XmlUtil.findNodes( doc, "twns/server/web-container/http-listener");
			// only the first http-listener is used
			for(int i=0;i<nodeList.getLength();i++){
				Element elem=(Element)nodeList.item(i);
				// If the first listener has no port attribute, getAttribute gives an empty string,
				// parseInt throws, and the method returns 0.
				return Integer.parseInt(elem.getAttribute("port"));
			}
		}catch(Exception e){
			log.error(e);
		}
		return 0;
	}

	@Override
	public String getJNDIPrefix() {
		return null;
	}

	@Override
	public int getJndiPort() {
		return 0;
	}

	@Override
	public String getServerType() {
		return "TongWeb";
	}

	@Override
	public boolean inspect() {
		try {
			// The property is read inside doPrivileged so the read can still succeed under a
			// security manager that restricts the callers.
			String home=AccessController.doPrivileged(new  PrivilegedAction<String>(){
				public String run() {
					return System.getProperty("tongweb.root");
				}
			});
			
			if(home == null || "".equals(home.trim()))return false;
			File lib_dir = new File(home+"/lib");
			// A missing lib directory makes listFiles return null, and a missing twns.jar leaves
			// an empty array; both throw at [0] and are caught below as false.
			File tongweb_jar = lib_dir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name){
					return ( name.equals("twns.jar") );
				}
			})[0];
			// currentVersion is overwritten here even when the result is null, so a failed inspect
			// clears an earlier value.
			currentVersion = getJarVersion (tongweb_jar);
			if (null == currentVersion) return false;
			
		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	public void setCurrentVersion(String currentVersion){
		this.currentVersion = currentVersion;
	}
	
	public static String getJarVersion (File jarFile){
		JarFile jar = null;
		try{
			jar = new JarFile(jarFile);
			Manifest manifest = jar.getManifest();
			Attributes attribs = manifest.getMainAttributes();
			if(attribs == null) return null;
			String version = attribs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			// A manifest without the attribute gives null, and stripV then throws; the catch logs
			// it and returns null.
			return stripV(version);
		} catch (Exception e){
			log.error("(error: " + e.getClass().getSimpleName() + " " + e.getMessage() + ")");
			return null;
		} finally {
			IOUtil.closeQuietly(jar);
		}
	}
	private static String stripV(String version){
		// Only a lowercase leading 'v' is removed, so "v7.0" gives "7.0" and "V7.0" is kept as is.
		if(version.charAt(0)=='v') return version.substring(1);
			return version;
	}
}
