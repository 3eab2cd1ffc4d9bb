/*
 * Expects ConstantsUtil to answer keys from the shipped constants file and from a test constants
 * file earlier on the class path, the test file supplying a key of its own and the product
 * abbreviation.
 */
package com.allavan.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsUtilTest {

	@Test
	public void readsEveryConstantsFileFirstFileWinning() {
		// shipped file
		assertEquals("SERVER_HOME", ConstantsUtil.getConstantValue(ConstantsUtil.KEY_NAME_SERVER_HOME));
		assertEquals("license.xml", ConstantsUtil.getConstantValue(ConstantsUtil.KEY_NAME_LICENSE_FILENAME));
		// test file, first on the class path
		assertEquals("from test", ConstantsUtil.getConstantValue("test.constant"));
		assertEquals("TEST", ConstantsUtil.getConstantValue(ConstantsUtil.KEY_NAME_PRODUCT_NAME_ABBREVIATION));
	}
}
