/*
 * Declares a yes-or-no test deciding whether a given zip entry is accepted.
 */
package com.allavan.system.utility;

import java.util.zip.ZipEntry;

public interface IZipEntryFilter {
	public boolean accept(ZipEntry entry);
}
