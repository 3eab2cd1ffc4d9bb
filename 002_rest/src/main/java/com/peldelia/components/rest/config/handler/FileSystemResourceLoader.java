/*
 * Opens the location as a local file path and returns a one-element stream array. If the file
 * cannot be opened, the error is logged and an empty array is returned.
 */
package com.peldelia.components.rest.config.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class FileSystemResourceLoader implements ICustomConfigResourceLoader {
	
	private Logger logger = Logger.getLogger(FileSystemResourceLoader.class);

	public InputStream[] loadInputStreams(String location) {
		
		File file = new File(location);
		try {
			return new InputStream[]{new FileInputStream(file)};
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		
		return new InputStream[0];
	}

}
