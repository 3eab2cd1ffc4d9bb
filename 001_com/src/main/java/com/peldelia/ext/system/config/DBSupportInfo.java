/*
 * Holds one database type and its drivers; a version counts as supported when any driver suits it,
 * so a type with no drivers supports no version.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.config.IDBDriverInfo;
import com.allavan.system.config.IDBSupportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种数据库的支持信息：数据库类型和适用的驱动。字段名即supports.data中的名称。
 */
public class DBSupportInfo implements IDBSupportInfo, Cloneable {

	private static final long serialVersionUID = 2598377262471357418L;

	private String dbType;

	private List<IDBDriverInfo> supportedDrivers = new ArrayList<IDBDriverInfo>();

	public DBSupportInfo(String dbType) {
		this.dbType = dbType;
	}

	public String getDbType() {
		return dbType;
	}

	public void addSupportedDriver(IDBDriverInfo driver) {
		supportedDrivers.add(driver);
	}

	/**
	 * 有驱动适用于该版本时即支持。
	 */
	public boolean isSupportedVersion(String version) {
		for (IDBDriverInfo driver : supportedDrivers) {
			if (driver.isSuitedVersion(version)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 复制驱动列表，驱动对象本身共用。
	 */
	public DBSupportInfo clone() {
		try {
			// super.clone copies the fields as they are, so the driver list is replaced with a new
			// list holding the same driver objects, and adding a driver to the copy leaves the
			// original unchanged.
			DBSupportInfo copy = (DBSupportInfo) super.clone();
			copy.supportedDrivers = new ArrayList<IDBDriverInfo>(supportedDrivers);
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
