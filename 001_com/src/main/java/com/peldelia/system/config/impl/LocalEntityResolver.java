package com.peldelia.system.config.impl;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class LocalEntityResolver implements EntityResolver {
	private String resourceName;

	public LocalEntityResolver(String resourceName) {
		this.resourceName = resourceName;
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {

		// Every entity with a public id resolves to the resource given at construction; one with
		// only a system id is left to the parser.
		if (publicId != null) {
			InputStream dtd_stream = getClass().getResourceAsStream(resourceName);
			return new InputSource(dtd_stream);
		} else {
			return null;
		}

	}
}
