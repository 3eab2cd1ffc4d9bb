/*
 * Resolves a location relative to the web application's WEB-INF directory on disk and opens it as
 * a file stream. It returns an empty array when the location is blank or the file cannot be
 * opened.
 */
package com.peldelia.components.rest.config.handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.servlet.ServletConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class WEBINFResourceLoader implements ICustomConfigResourceLoader {

	private Logger logger = Logger.getLogger(WEBINFResourceLoader.class);
	
	public ServletConfig servletConfig;

	public WEBINFResourceLoader(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

	public InputStream[] loadInputStreams(String location) {

		if (StringUtils.isBlank(location)) {

			return new InputStream[0];
		}

		if (location.startsWith("/WEB-INF/") || location.startsWith("WEB-INF/")) {

			// Skips past "WEB-INF/" (seven letters plus the slash), so
			// "/WEB-INF/conf/a.properties" and "WEB-INF/conf/a.properties" both become
			// "conf/a.properties".
			location = location.substring(location.indexOf("WEB-INF") + 8);
		} else if (location.startsWith("/")) {

			location = location.substring(1);
		}

		String path = servletConfig.getServletContext().getRealPath("/")
				+ "/WEB-INF/" + location;

		InputStream[] files = new InputStream[0];
		try {
			files = new InputStream[]{new FileInputStream(path)};
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return files;
	}

}
