/*
 * Opens the single resource at the location through the class loader and returns it as a
 * one-element array.
 */
package com.peldelia.components.rest.config.handler;

import java.io.InputStream;

public class ClassPathResourceLoader implements ICustomConfigResourceLoader {

	public InputStream[] loadInputStreams(String location) {
		InputStream is = getClass().getClassLoader().getResourceAsStream(location);
		return new InputStream[]{is};
	}

}
