/*
 * Reads the supported-database XML resource with DOM into a new SupportInfo. It walks the database
 * elements, then each database's driver elements, then each driver's version strings. load drives
 * the walk and hands each element to parseDatabase and parseDriver, and all three use getChildren
 * to find child elements by path.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.config.IDBDriverInfo;
import com.allavan.system.utility.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SupportInfoLoader {

	/**
	 * Returns a new object on each call, not the cached one in SupportInfo. The resource is looked
	 * up relative to the SupportInfo class, and any Throwable is wrapped in a
	 * ResourceLoadException that names the resource.
	 */
	public static SupportInfo load(String resource) throws Exception {
		SupportInfo info = new SupportInfo();
		InputStream ins = null;
		try {
			ins = SupportInfo.class.getResourceAsStream(resource);
			Document doc = XmlUtil.parseStream(ins);

			List<Element> databaseElts = getChildren(doc.getDocumentElement(), "supportedDBTyps/database");
			for (Element databaseElt : databaseElts) {
				info.addSupportedDBType(parseDatabase(databaseElt));
			}
		} catch (Throwable e) {
			throw new ResourceLoadException("file", resource, null, e);
		} finally {
			try {
				ins.close();
			} catch (Throwable e) {
			}
		}
		return info;
	}

	/**
	 * The dbType attribute becomes the entry's type, and each supportedDrivers/driver child adds
	 * one driver.
	 */
	private static DBSupportInfo parseDatabase(Element elt) {
		String dbType = elt.getAttribute("dbType");
		DBSupportInfo info = new DBSupportInfo(dbType);

		List<Element> driverElts = getChildren(elt, "supportedDrivers/driver");
		for (Element driverElt : driverElts) {
			info.addSupportedDriver(parseDriver(driverElt));
		}

		return info;
	}

	private static IDBDriverInfo parseDriver(Element elt) {
		DBDriverInfo info = new DBDriverInfo();
		info.setDriverName(elt.getAttribute("driverName"));
		info.setName(elt.getAttribute("name"));
		info.setUrl(elt.getAttribute("url"));
		// Each version is the text of a string element under suitedVersions, which is how XStream
		// writes a list of strings.
		List<Element> versionElts = getChildren(elt, "suitedVersions/string");
		for (Element versionElt : versionElts) {
			String version = XmlUtil.getNodeValue(versionElt);
			info.addSuitedVersion(version);
		}
		return info;
	}

	private static List<Element> getChildren(Element elt, String path) {
		NodeList nodeList = XmlUtil.findNodes(elt, path);
		List<Element> ret = new ArrayList<Element>();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node node = nodeList.item(i);
			// Keeps only element nodes, so text or comment nodes returned by the path search are
			// skipped before the cast.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				ret.add((Element) node);
			}
		}
		return ret;
	}

	public static void main(String[] args) {
		try {
			SupportInfo info = load("supports.data");
			System.out.println(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
