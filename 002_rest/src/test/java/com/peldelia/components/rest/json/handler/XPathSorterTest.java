/*
 * Tests that XPathSorter maps each added path to a slash-rooted path whose numeric indexes are
 * renumbered from one in index order, with dotted zero-based steps such as list.0 turned into
 * list[1].
 */
package com.peldelia.components.rest.json.handler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XPathSorterTest {

	@Test
	public void sortsByIndexValueAndRenumbersFromOne() {
		XPathSorter sorter = new XPathSorter();
		for (String xpath : new String[]{"pojo/pojo2[10]/name", "pojo/pojo2[5]/name", "pojo/pojo2/name",
				"/m[2]/x[7]", "/m[2]/x[3]", "m[a]"}) {
			sorter.addXPath(xpath);
		}
		// pojo2[5] comes before pojo2[10], so indexes are compared as numbers, not as text; the
		// non-numeric m[a] keeps its index unchanged.
		assertEquals("{/m[2]/x[3]=/m[1]/x[1], /m[2]/x[7]=/m[1]/x[2], m[a]=/m[a], pojo/pojo2/name=/pojo/pojo2/name,"
				+ " pojo/pojo2[5]/name=/pojo/pojo2[1]/name, pojo/pojo2[10]/name=/pojo/pojo2[2]/name}",
				sorter.sort().toString());
	}

	@Test
	public void dottedIndexFromZeroBecomesBracketFromOne() {
		XPathSorter sorter = new XPathSorter();
		for (String xpath : new String[]{"list.1/a", "list.0/b", "list.0/a", "v.x/y"}) {
			sorter.addXPath(xpath);
		}
		assertEquals("{list.0/a=/list[1]/a, list.0/b=/list[1]/b, list.1/a=/list[2]/a, v.x/y=/v.x/y}",
				sorter.sort().toString());
	}
}
