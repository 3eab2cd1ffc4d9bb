/*
 * Turns a location into the streams its configuration is read from.
 */
package com.peldelia.components.rest.config.handler;

import java.io.InputStream;

public interface ICustomConfigResourceLoader {

	InputStream[] loadInputStreams(String location);
	
}
