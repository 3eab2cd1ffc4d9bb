/*
 * Reads the comma-separated "rest.config.locations" context parameter, loads each ".properties"
 * location through the loader picked by its type prefix, and merges the entries into a static map
 * shared by all instances. Only the servlet-config constructor loads anything; the no-argument one
 * just reads what earlier loads stored.
 */
package com.peldelia.components.rest.config.handler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CustomParamLoader {

	public static final String REST_CONFIG_LOCATIONS = "rest.config.locations";
	private Logger logger = Logger.getLogger(CustomParamLoader.class);
	/**
	 * Static, so each loading construction adds to the values kept from earlier ones instead of
	 * replacing them.
	 */
	public static Map<String, String> params = new HashMap<String, String>();
	private ServletConfig servletConfig;

	public CustomParamLoader() {
	}

	public CustomParamLoader(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		init();
	}
	
	/**
	 * 加载rest的所有配置文件信息
	 */
	private void init() {
		String configLocations = servletConfig.getServletContext().getInitParameter(REST_CONFIG_LOCATIONS);
		String[] locations = new String[0];
		if (StringUtils.isNotBlank(configLocations)) {
			// Entries are trimmed before use, so "classpath:a.properties, file:/etc/b.properties"
			// gives two usable locations.
			locations = configLocations.split(",");
		}
		
		for (String location : locations) {
			loadConfigResources(location.trim());
		}
		
	}
	
	public String getParameter(String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		return params.get(name);
	}
	
	/**
	 * 加载配置文件
	 * @param location
	 */
	private void loadConfigResources(String location) {

		if (!acceptFileType(location)) {
			return;
		}
		String pathType = getPathType(location);
		ICustomConfigResourceLoader resourceLoader = CustomConfigResourceLoaderFactory.getCustomConfigResourceLoader(pathType, servletConfig);
		if (resourceLoader != null) {
			// Everything after the first colon is passed on, so "classpath:conf/rest.properties"
			// loads "conf/rest.properties". With no colon the type is null, the factory returns
			// null and the location is skipped.
			InputStream[] inputStreams = resourceLoader.loadInputStreams(location.substring(location.indexOf(":") + 1));
			doLoadCustomConfig(inputStreams);
		}
	}
	
	/**
	 * 获取配置文件类型
	 * @param location
	 * @return
	 */
	private String getPathType(String location) {
		
		// A colon only counts after at least one character, so ":x.properties" also yields a null
		// type.
		int delimiterIndex = location.indexOf(":");
		if (delimiterIndex > 0) {
			
			return location.substring(0, delimiterIndex);
		}
		
		return null;
	}
	
	/**
	 * 是否可以加载此格式配置文件
	 * @param location
	 * @return
	 */
	private boolean acceptFileType(String location) {
		
		// Only the text after the last dot is compared, exactly: "a.properties" passes, while
		// "a.PROPERTIES" and "a.xml" are skipped.
		String suffix = location.substring(location.lastIndexOf(".")+1, location.length());
		if (StringUtils.isNotBlank(suffix) && "properties".equals(suffix)) {
			
			return true;
		} 
		
		return false;
	}

	/**
	 * 将此配置文件加入到所有配置信息中
	 * @param inputSteams
	 */
	private void doLoadCustomConfig(InputStream[] inputSteams) {
		
		for (InputStream is : inputSteams) {
			
			Properties prop= new Properties();
			try {
				prop.load(is);
				// 这表示获取属性配置文件中所有的key值     
				Set keyValue = prop.keySet(); 
				for (Iterator it = keyValue.iterator(); it.hasNext();) {
					
					String key = (String) it.next();
					String value = prop.getProperty(key);
					// Blank values are skipped. A repeated key keeps its first value, except
					// "resteasy.resources", where a second file's "b.B" turns "a.A" into
					// "a.A,b.B".
					if (StringUtils.isNotBlank(value)) {
						
						if (params.containsKey(key)) {
							
							if (key.equals("resteasy.resources")) {
								
								params.put(key, params.get(key).concat(",").concat(value));
							}
							continue;
						} else {
							
							params.put(key, value);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getMessage());
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
}
