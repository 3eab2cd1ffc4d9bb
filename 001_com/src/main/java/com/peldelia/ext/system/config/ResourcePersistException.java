package com.peldelia.ext.system.config;

/**
 * 资源保存失败。
 */
public class ResourcePersistException extends Exception {

	private static final long serialVersionUID = -2753060329470957181L;

	/**
	 * @param type 资源类型
	 * @param name 资源名称
	 * @param detail 附加说明，可为null
	 * @param cause 原因
	 */
	public ResourcePersistException(String type, String name, Object detail, Throwable cause) {
		super("Failed to persist " + type + " '" + name + "'" + (detail == null ? "" : ": " + detail), cause);
	}
}
