/*
 * Normalizes and orders parameter XPaths, then renumbers their indexes so the elements of each
 * collection run 1, 2, 3 in sorted order. addXPath rewrites dotted zero-based indexes as bracketed
 * one-based ones and remembers the original spelling. sort orders the converted paths, renumbers
 * them through processXPath, and returns each original path mapped to its fixed path with a
 * leading slash. indexMap and map keep numbering state across all paths of one sort, so one sorter
 * serves a single batch.
 */
package com.peldelia.components.rest.json.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>功能：对XPath数组进行排序，排序规则按照ASC排序，中括号内的节点序号按数值大小排序，并将序号重新从1开始连续编号<br>
 * 例如：
 * <pre>
 * 		排序前：pojo/pojo2[10]/name
 * 			   pojo/pojo2[5]/name
 * 			   pojo/pojo2/name
 *  	排序后：pojo/pojo2/name
 *  			pojo/pojo2[1]/name
 *  			pojo/pojo2[2]/name
 *  </pre>
 * <br>AbstractParameterSet.build(IVariable[] vars)通过XPathSorter.addXPath方法添加要放入的值的XPath，
 * 排序修正后再由XPathLocatorManager.set方法设置值
 */
public class XPathSorter {
	private Map<String, Integer> indexMap = new HashMap<String, Integer>();
	private Map<String, String> fixedXPathMap;
	private Map<String, String> map = new HashMap<String, String>();
	private List<String> xpathList = new ArrayList<String>();
	private Map<String, String> convertMap = new HashMap<String, String>();
	
	/**
	 * 
	 * <b>功能：将传入XPath中以点号表示的从0开始的下标转成中括号表示的从1开始的下标<br>
	 * <code>
	 * 		{convert("/pojo.0")}.equals("/pojo[1]")
	 * </code>
	 * @param xpath
	 * @param fromIndex
	 * @return
	 * 		转换后的字符串
	 */
	private String convert(String xpath, int fromIndex) {
		if (xpath.indexOf(".", fromIndex) == -1) {
			return xpath;
		}

		int startIndex = xpath.indexOf(".", fromIndex);
		// The index runs to the next slash or the end, so "a.2/b" becomes "a[3]/b".
		int endIndex = xpath.indexOf("/", startIndex);
		if (endIndex == -1) {
			endIndex = xpath.length();
		}
		String numString = xpath.substring(startIndex + 1, endIndex);

		try {
			int num = Integer.parseInt(numString);
			String dotBefore = xpath.substring(0, startIndex);
			xpath = dotBefore + "[" + (num + 1) + "]" + xpath.substring(endIndex);
			return convert(xpath, endIndex + 1);
		} catch (Exception e) {
			// A non-numeric segment such as "file.txt" is left unchanged and scanning moves past
			// it.
			return convert(xpath, endIndex + 1);
		}
	}

	/**
	 * 
	 * <b>功能：添加XPath到集合，将传入的XPath添加到容器中，容器类型不为线程安全类型<br>
	 * 
	 * @param xpath
	 */
	public void addXPath(String xpath) {
		String convertXPath = convert(xpath, 0);
		xpathList.add(convertXPath);
		// Comparing references is enough here, because convert returns the same string object when
		// nothing changed.
		if (convertXPath != xpath) {
			convertMap.put(convertXPath, xpath);
		}
	}

	/**
	 * <b>功能：排序功能</b><br>
	 * 将传入的XPath进行排序并修正其中的节点序号<br>
	 * 暂时排序规则是按照ASC排序
	 * 
	 * @return
	 * 		原XPath到修正后XPath的映射，按排序后的顺序排列
	 */
	public Map sort() {
		String[] xpathArray = xpathList.toArray(new String[xpathList.size()]);

		// 对XPath数组进行排序
		Arrays.sort(xpathArray, new Comparator<String>() {

			// Outside brackets, the first differing character decides. Inside brackets, the index
			// that reaches ']' first is the shorter number and sorts first, so "a[5]" precedes
			// "a[10]".
			public int compare(String o1, String o2) {

				int len1 = o1.length();
				int len2 = o2.length();
				int n = Math.min(len1, len2);
				char v1[] = o1.toCharArray();
				char v2[] = o2.toCharArray();
				int k = 0;
				int lim = n;
				// 当前是否位于[]之内
				boolean in = false;

				while (k < lim) {
					char c1 = v1[k];
					char c2 = v2[k];
					if (c1 != c2) {
						int result = c1 - c2;
						if (!in) {
							return result;
						} else {
							if (in) {
								for (int i = k; i < lim; i++) {
									if (v1[i] == ']') {
										if (v2[i] == ']') {
											return result;
										} else {
											return -1;
										}
									} else {
										if (v2[i] == ']') {
											return 1;
										}
									}
								}

								return result;
							}
						}
					} else {
						if (c1 == '[' && c2 == '[') {
							in = true;
						} else {
							if (c1 == ']' && c2 == ']') {
								in = false;
							}
						}

					}
					k++;
				}
				// A prefix sorts before its extensions, so "pojo/pojo2" precedes "pojo/pojo2[1]".
				return len1 - len2;
			}
		});
		
		fixedXPathMap = new LinkedHashMap<String, String>(xpathList.size());

		// 修正各XPath中的节点序号
		for (int i = 0, length = xpathArray.length; i < length; i++) {
			String xpath = xpathArray[i];
			String fixedXPath = processXPath(xpath, 0, map);
			if (fixedXPath.charAt(0) != '/') {
				fixedXPath = "/" + fixedXPath;
			}
			String originXPath = convertMap.get(xpath);
			// Keyed by the caller's original spelling, so build finds the value under the key it
			// stored.
			fixedXPathMap.put(originXPath == null ? xpath : originXPath, fixedXPath);
		}
		return fixedXPathMap;
	}
	
	/**
	 * Each numeric bracket is handled left to right. Its fragment up to ']' is looked up in map. A
	 * new fragment takes the next number for its prefix in indexMap. Example: sorted "a[5]/x",
	 * "a[9]/x", "a[9]/y" become "a[1]/x", "a[2]/x", "a[2]/y".
	 */
	private String processXPath(String xpath, int fromIndex, Map<String, String> map) {
		int startIndex = xpath.indexOf("[", fromIndex);
		int endIndex = xpath.indexOf("]", fromIndex);
		if (endIndex > -1) {
			String num = xpath.substring(startIndex + 1, endIndex);
			try {
				Integer.parseInt(num);
			} catch (Exception e) {
				// 如果中括号内数据不是数字，则不进行任何处理
				return processXPath(xpath, endIndex + 1, map);
			}
			String xpathFragment = xpath.substring(0, endIndex + 1);
			// 获取XPath集合中固定的值
			String fixedXpathFragment = map.get(xpathFragment);
			if (fixedXpathFragment == null) {
				String squareBracketsBefore = xpath.substring(0, startIndex + 1);
				// 取该前缀当前的序号，没有则从1开始，否则使用当前的序号加一
				Integer currentIndex = indexMap.get(squareBracketsBefore);
				if (currentIndex == null) {
					currentIndex = 1;
				} else {
					currentIndex = currentIndex + 1;
				}
				
				// 记录该前缀当前使用的序号
				indexMap.put(squareBracketsBefore, currentIndex);

				// 利用上级的XPath和[]对象进行重组
				fixedXpathFragment = squareBracketsBefore + currentIndex + "]";
				map.put(xpathFragment, fixedXpathFragment);
			}

			// 拼接成新的XPath，并从修正后的片段之后继续处理
			xpath = fixedXpathFragment + xpath.substring(endIndex + 1);
			// Resuming after the fixed fragment puts the renumbered parent into later prefixes, so
			// "a[5]/b[3]" numbers b within "a[1]".
			return processXPath(xpath, fixedXpathFragment.length(), map);
		}
		return xpath;
	}
}
