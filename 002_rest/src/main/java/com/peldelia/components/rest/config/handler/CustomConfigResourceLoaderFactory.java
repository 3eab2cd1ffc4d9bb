/*
 * Maps a location's type prefix to the loader that reads it: "file", "classpath", "classpath*" or
 * "web-inf", each matched exactly and case-sensitively. A blank or unknown type is logged and
 * returns null, which callers must check. Only the web-inf loader receives the servlet config.
 */
package com.peldelia.components.rest.config.handler;

import javax.servlet.ServletConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CustomConfigResourceLoaderFactory {
	
	private static Logger logger = Logger.getLogger(CustomConfigResourceLoaderFactory.class);
	
	public static final String FILE_TYPE = "file";
	public static final String CLASSPATH_TYPE = "classpath";
	public static final String CLASSPATH_MULTI_TYPE = "classpath*";
	public static final String WEBINF_TYPE = "web-inf";

	public static ICustomConfigResourceLoader getCustomConfigResourceLoader (
			String pathType, ServletConfig servletConfig) {
		
		// StringUtils.isBlank treats null, empty and whitespace-only types alike, so all of them
		// take this branch.
		if (StringUtils.isBlank(pathType)) {
			
			logger.error("location type can't be null, you must set it as 'file','classpath','classpath*','web-inf'");
			return null;
		}
		
		if (FILE_TYPE.equals(pathType)) {
			
			return new FileSystemResourceLoader();
		} else if (CLASSPATH_TYPE.equals(pathType)) {
			
			return new ClassPathResourceLoader();
		} else if (CLASSPATH_MULTI_TYPE.equals(pathType)) {
			
			return new ClassPathMultiResourceLoader();
		} else if (WEBINF_TYPE.equals(pathType)) {
			
			return new WEBINFResourceLoader(servletConfig);
		} else {
			
			logger.error("config location's type: '" + pathType + "' is not support, you must set it as 'file','classpath','classpath*','web-inf'");
			return null;
		}
	}
	
}
