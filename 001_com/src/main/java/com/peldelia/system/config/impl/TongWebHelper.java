/*
 * Parses a configuration XML file with a DOM parser whose external entities go to a resolver built
 * from a DTD resource name, which is looked up by public id in a fixed in-class table.
 */
package com.peldelia.system.config.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 解析TongWeb的配置文件，其DTD从类路径上的本地资源读取，不访问网络。
 */
class TongWebHelper {

	/** public id 到本包下DTD资源名的对应 */
	private static final Map<String, String> DTD_RESOURCES = new HashMap<String, String>();

	static {
		DTD_RESOURCES.put("-//TONGTECH,CO.LTD", "twns.dtd"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private TongWebHelper() {
	}

	/**
	 * 解析XML文件
	 * @param file XML文件
	 * @param publicId 文件所用DTD的public id
	 * @return 文档
	 * @throws Exception public id未知、文件不存在或格式错误时
	 */
	static Document parseFileThrowsException(File file, String publicId) throws Exception {
		String resource = DTD_RESOURCES.get(publicId);
		// An unknown public id fails here, before the file is opened.
		if (resource == null) {
			throw new IllegalArgumentException("No local DTD for " + publicId);
		}
		// Each call builds its own factory and builder, so no parser is shared between threads.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(new LocalEntityResolver(resource));
		return builder.parse(file);
	}
}
