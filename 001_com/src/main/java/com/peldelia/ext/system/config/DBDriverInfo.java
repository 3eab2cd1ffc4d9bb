/*
 * Describes one database driver and decides whether it suits a version by checking that version
 * against its list of suited versions, either exactly or by prefix.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.config.IDBDriverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库驱动信息：名称、驱动类名、URL样例和适用的数据库版本。字段名即supports.data中的名称。
 */
public class DBDriverInfo implements IDBDriverInfo {

	private static final long serialVersionUID = -7409346287001453318L;

	/** 以此结尾的适用版本表示同一前缀的所有版本，如"9.x" */
	private static final String ANY_VERSION_SUFFIX = "x"; //$NON-NLS-1$

	private String name;

	private String driverName;

	private String url;

	private List<String> suitedVersions = new ArrayList<String>();

	public void setName(String name) {
		this.name = name;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSuitedVersions(List<String> suitedVersions) {
		this.suitedVersions = suitedVersions;
	}

	public void addSuitedVersion(String version) {
		suitedVersions.add(version);
	}

	public boolean isSuitedVersion(String version) {
		// A null version suits no driver.
		if (version == null) {
			return false;
		}
		// An entry ending in x matches by prefix: "9.x" keeps "9.", so "9.2.0" matches and "10.1"
		// does not, and an entry of just "x" matches any version. Other entries must equal the
		// version exactly.
		for (String suited : suitedVersions) {
			if (suited.endsWith(ANY_VERSION_SUFFIX)) {
				if (version.startsWith(suited.substring(0, suited.length() - ANY_VERSION_SUFFIX.length()))) {
					return true;
				}
			} else if (suited.equals(version)) {
				return true;
			}
		}
		return false;
	}
}
