/*
 * Tests the database support data: the instance read from the shipped META-INF/supports.data,
 * regeneration of that file, the version matching rules, and the failure for a missing file.
 */
package com.peldelia.ext.system.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.system.config.IDBSupportInfo;
import com.allavan.system.utility.FilenameUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SupportInfoTest {

	@Test
	public void shippedSupportData() {
		SupportInfo info = SupportInfo.getInstance();
		// Six database types are shipped; support is judged per type and version, and the literal
		// "Oracle " with its trailing space is not recognised.
		assertEquals(6, info.getSupportedDBInfos().length);
		assertTrue(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_ORACLE, "9.2"));
		assertTrue(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_ORACLE, "10.2.0.1"));
		assertFalse(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_ORACLE, "11.2"));
		assertTrue(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_MYSQL, "5.0.22"));
		assertFalse(info.isSupportedDBVersion("Oracle ", "9.2"));
		assertEquals(SupportInfo.DATABASE_TYPE_DB2, info.getSupportedDBInfo(SupportInfo.DATABASE_TYPE_DB2).getDbType());
	}

	/**
	 * The default data is written into a folder on the class path, read back, and is the file
	 * shipped.
	 */
	@Test
	public void generateAndLoad() throws Exception {
		// Written under the test class-path root so SupportInfoLoader can load it as a resource;
		// finally deletes the file, then META-INF, then the folder, since File.delete removes only
		// empty directories.
		File dir = new File(FilenameUtil.getAbsoluteClassPath(SupportInfoTest.class), "generated-support");
		File file = new File(dir, "META-INF/supports.data");
		try {
			SupportInfo.generateDefaultSupportData(dir);
			SupportInfo info = SupportInfoLoader.load("/generated-support/META-INF/supports.data");
			assertTrue(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_SQLSERVER, "2000"));
			assertEquals(6, info.getSupportedDBInfos().length);
			// Byte equality shows the generator reproduces the shipped file exactly.
			assertArrayEquals(Files.readAllBytes(Paths.get(SupportInfo.class.getResource("/META-INF/supports.data").toURI())),
					Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
			file.getParentFile().delete();
			dir.delete();
		}
	}

	@Test
	public void versionRules() {
		DBDriverInfo driver = new DBDriverInfo();
		// Against 9.x, 9.2 matches but 9 and 19.2 do not; 8.2 matches itself but not 8.2.1; null
		// matches nothing.
		driver.addSuitedVersion("9.x");
		driver.addSuitedVersion("8.2");
		DBSupportInfo db = new DBSupportInfo("db");
		db.addSupportedDriver(driver);
		assertTrue(db.isSupportedVersion("9.2"));
		assertFalse(db.isSupportedVersion("19.2"));
		assertFalse(db.isSupportedVersion("9"));
		assertTrue(db.isSupportedVersion("8.2"));
		assertFalse(db.isSupportedVersion("8.2.1"));
		assertFalse(db.isSupportedVersion(null));

		SupportInfo info = new SupportInfo();
		info.addSupportedDBType(db);
		// getSupportedDBInfo returns a copy: a driver added to it does not change what info
		// reports, and lookup by type is case sensitive.
		IDBSupportInfo copy = info.getSupportedDBInfo("db");
		DBDriverInfo other = new DBDriverInfo();
		other.addSuitedVersion("1.0");
		((DBSupportInfo) copy).addSupportedDriver(other);
		assertTrue(copy.isSupportedVersion("1.0"));
		assertFalse(info.isSupportedDBVersion("db", "1.0"));
		assertNull(info.getSupportedDBInfo("DB"));
	}

	@Test
	public void missingData() {
		try {
			// The failure is expected to surface as a ResourceLoadException.
			SupportInfoLoader.load("/missing/supports.data");
			fail("loaded a missing file");
		} catch (Exception e) {
			assertTrue(e instanceof ResourceLoadException);
		}
	}
}
