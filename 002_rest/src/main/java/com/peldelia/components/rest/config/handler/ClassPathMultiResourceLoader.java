/*
 * Opens one stream for every resource the class loader finds under a location, so a name present
 * in several jars or directories yields several streams. Each URL is opened through its
 * connection. If an HTTP connection fails to open, it is disconnected before the error is
 * rethrown.
 */
package com.peldelia.components.rest.config.handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassPathMultiResourceLoader implements ICustomConfigResourceLoader {

	public InputStream[] loadInputStreams(String location) {
		// ClassLoader.getResources expects names without a leading slash, so "/conf/a.properties"
		// becomes "conf/a.properties".
		if (location.startsWith("/")) {
			location = location.substring(1);
		}
		try {
			Enumeration<URL> resourceUrls = getClass().getClassLoader()
					.getResources(location);
			List<InputStream> result = new ArrayList<InputStream>(16);
			while (resourceUrls.hasMoreElements()) {
				URL url = resourceUrls.nextElement();
				InputStream is = getInputStream(url);
				result.add(is);
			}
			return result.toArray(new InputStream[result.size()]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new InputStream[0];
	}
	
	public InputStream getInputStream(URL url) throws IOException {
		URLConnection con = url.openConnection();
		try {
			return con.getInputStream();
		}
		catch (IOException ex) {
			if (con instanceof HttpURLConnection) {
				((HttpURLConnection) con).disconnect();
			}
			throw ex;
		}
	}

}
