/*
 * Writes text to a file in the given encoding, first creating any parent directories that are
 * missing.
 */
package com.allavan.system.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具类。
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 把文本写入文件，文件所在目录不存在时先创建，已有的文件被覆盖。
	 * @param content 文本
	 * @param path 文件路径
	 * @param encoding 编码
	 * @throws IOException 写入失败时
	 */
	public static void writeFile(String content, String path, String encoding) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// A bare file name has no parent, so no directory is made, and a failed mkdirs stops the
		// method before the file is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create directory " + dir);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
		try {
			writer.write(content);
		} finally {
			// Closing in finally releases the file even when the write fails.
			writer.close();
		}
	}
}
