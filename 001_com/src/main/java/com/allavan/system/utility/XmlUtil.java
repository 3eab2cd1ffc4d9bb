package com.allavan.system.utility;

import java.io.File;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML工具类：解析XML文件或流，按相对于给定节点的XPath路径查找节点和取值。
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * 解析XML文件。
	 * @param file XML文件
	 * @return 文档
	 * @throws Exception 文件不存在或格式错误时
	 */
	public static Document parseFileThrowsException(File file) throws Exception {
		return newDocumentBuilder().parse(file);
	}

	/**
	 * 解析XML流，流由调用者关闭。
	 * @param in XML流
	 * @return 文档
	 * @throws Exception 读取失败或格式错误时
	 */
	public static Document parseStream(InputStream in) throws Exception {
		return newDocumentBuilder().parse(in);
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// an external DTD, such as a web address in the DOCTYPE of a server's config file, is not fetched
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	/**
	 * 查找节点。
	 * @param node 起始节点
	 * @param path 相对于起始节点的XPath路径，如"Server/Service/Connector"
	 * @return 找到的节点列表，没有时为空列表
	 */
	public static NodeList findNodes(Node node, String path) {
		return (NodeList) evaluate(node, path, XPathConstants.NODESET);
	}

	/**
	 * 查找第一个符合路径的节点。
	 * @param node 起始节点
	 * @param path 相对于起始节点的XPath路径
	 * @return 节点，没有时为null
	 */
	public static Node findNode(Node node, String path) {
		return (Node) evaluate(node, path, XPathConstants.NODE);
	}

	/**
	 * 取节点的文本值（元素为其文本内容，属性为其值）。
	 * @param node 节点
	 * @return 文本值，节点为null时为null
	 */
	public static String getNodeValue(Node node) {
		if (node == null) {
			return null;
		}
		return node.getTextContent();
	}

	/**
	 * 取符合路径的第一个节点的文本值。
	 * @param node 起始节点
	 * @param path 相对于起始节点的XPath路径
	 * @return 文本值，没有节点时为null
	 */
	public static String getNodeValue(Node node, String path) {
		return getNodeValue(findNode(node, path));
	}

	private static Object evaluate(Node node, String path, QName returnType) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(path, node, returnType);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid xpath: " + path, e);
		}
	}
}
