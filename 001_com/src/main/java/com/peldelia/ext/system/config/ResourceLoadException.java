package com.peldelia.ext.system.config;

/**
 * 资源载入失败。
 */
public class ResourceLoadException extends Exception {

	private static final long serialVersionUID = 4319120262713462212L;

	/**
	 * @param type 资源类型，如"file"
	 * @param name 资源名称
	 * @param detail 附加说明，可为null
	 * @param cause 原因
	 */
	public ResourceLoadException(String type, String name, Object detail, Throwable cause) {
		super("Failed to load " + type + " '" + name + "'" + (detail == null ? "" : ": " + detail), cause);
	}
}
