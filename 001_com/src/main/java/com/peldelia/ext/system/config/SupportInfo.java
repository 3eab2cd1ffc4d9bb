/*
 * Holds the list of supported database types, each with its drivers and suited versions, and
 * answers lookups by type name and version. getInstance loads the list once from a class-path
 * resource through the DOM-based loader and caches it; clear drops the cache so that the next call
 * reloads. makeInfo builds a default list in code and writes it as XML using the XStream mapping
 * from getXStream, and the loader reads back the element paths that this mapping produces. main
 * ties the two together by writing the defaults under the class-path root and then reloading them.
 */
package com.peldelia.ext.system.config;

import com.allavan.internal.system.IServerTypeAware;
import com.allavan.system.config.IDBSupportInfo;
import com.allavan.system.config.ISupportInfo;
import com.allavan.system.utility.FileUtil;
import com.allavan.system.utility.FilenameUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class SupportInfo implements ISupportInfo {
	/** 持久化文件相对于类的路径和文件名 */
	private static final String DATA_FILENAME = "/META-INF/supports.data";
	private static SupportInfo instance;
	/**
	 * The XML element name comes from this field name, and SupportInfoLoader searches for
	 * supportedDBTyps/database, so renaming the field breaks loading of files written here.
	 */
	private List<IDBSupportInfo> supportedDBTyps;

	public static final String DATABASE_TYPE_ORACLE = "Oracle";
	public static final String DATABASE_TYPE_DB2 = "DB2 UDB";
	public static final String DATABASE_TYPE_SYBASE = "Sybase";
	public static final String DATABASE_TYPE_SQLSERVER = "SQL Server";
	public static final String DATABASE_TYPE_INFORMIX = "Informix";
	public static final String DATABASE_TYPE_MYSQL = "MySql";

	private static SupportInfo load() throws Exception {
		SupportInfo data = null;
		XStream sm = getXStream();
		InputStream ins = null;
		InputStreamReader reader = null;
		try {
			ins = SupportInfo.class.getResourceAsStream(DATA_FILENAME);
			reader = new InputStreamReader(ins, Charset.forName("UTF-8"));
			data = (SupportInfo) sm.fromXML(reader);
		} catch (Exception e) {
			throw new ResourceLoadException("file", "supports.data", null, e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	private static SupportInfo loadWithDom() throws Exception {
		return SupportInfoLoader.load(DATA_FILENAME);
	}

	/**
	 * Loads lazily on the first call. On failure the stack trace is printed, null is returned and
	 * the cache stays empty, so the next call tries to load again.
	 */
	public static SupportInfo getInstance() {
		if (instance == null) {
			try {
				instance = loadWithDom();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return instance;
	}
	
	/**
     * the default constructor
     */
    public SupportInfo() {
        // Starts with room for five entries and grows as needed, as it does when makeInfo adds
        // six.
        this.supportedDBTyps = new ArrayList<IDBSupportInfo>(5);
    }

	/**
	 * Copies the entries into a new array, so changing the returned array does not change the list
	 * held here.
	 */
	public IDBSupportInfo[] getSupportedDBInfos() {
		IDBSupportInfo[] arr = new IDBSupportInfo[supportedDBTyps.size()];
		supportedDBTyps.toArray(arr);
		return arr;
	}

	/**
	 * Returns a clone of the first entry whose type equals dbType, so callers can change the
	 * result without touching the cached list; every entry must be a DBSupportInfo for the cast to
	 * hold. With no match the method returns null.
	 */
	public IDBSupportInfo getSupportedDBInfo(String dbType) {
		for (IDBSupportInfo dbInfo : supportedDBTyps) {
			if (dbInfo.getDbType().equals(dbType)) {
				return ((DBSupportInfo) dbInfo).clone();
			}
		}
		return null;
	}

	/**
	 * Uses an exact, case-sensitive match on the type name; duplicates are allowed and any match
	 * counts.
	 */
	public boolean isSupportedDBType(String dbType) {
		for (IDBSupportInfo dbinf : supportedDBTyps) {
			if (dbinf.getDbType().equals(dbType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An unknown type gives false before any version check; otherwise the version test is left to
	 * the matching entry.
	 */
	public boolean isSupportedDBVersion(String dbType, String version) {
		IDBSupportInfo dbInfo = getSupportedDBInfo(dbType);
		if (dbInfo == null) {
			return false;
		}
		return dbInfo.isSupportedVersion(version);
	}

	/**
	 * Appends without checking for duplicates; lookups by type use the first entry of that type.
	 */
	public void addSupportedDBType(DBSupportInfo dbInfo) {
		supportedDBTyps.add(dbInfo);
	}

	/**
	 * Maps classes to short element names and writes the listed fields as attributes; the two
	 * omitted fields never reach the XML. The element names chosen here must match the paths that
	 * SupportInfoLoader reads.
	 */
	private static XStream getXStream() {
		XStream sm = new XStream(new DomDriver());

		sm.alias("supportInfo", SupportInfo.class);
		sm.alias("serverType", IServerTypeAware.class);
		sm.alias("database", DBSupportInfo.class);
		sm.alias("driver", DBDriverInfo.class);

		sm.useAttributeFor("productFamily", String.class);
		sm.omitField(SupportInfo.class, "supportedServerTypes");
		sm.omitField(SupportInfo.class, "supportedServerTypeAwares");

		sm.useAttributeFor("serverType", String.class);
		sm.useAttributeFor("earSupported", boolean.class);
		sm.useAttributeFor("ejbSupported", boolean.class);
		sm.useAttributeFor("jmsSupported", boolean.class);
		sm.useAttributeFor("supportedVersions", List.class);

		sm.useAttributeFor("dbType", String.class);

		sm.useAttributeFor("name", String.class);
		sm.useAttributeFor("driverName", String.class);
		sm.useAttributeFor("url", String.class);
		sm.useAttributeFor("suitedVersions", List.class);

		return sm;
	}
	
	/**
	 * Builds six database entries, each with one driver and its suited versions. It then writes
	 * them as UTF-8 XML with an XML declaration in front, and wraps any serialization or write
	 * failure in ResourcePersistException.
	 */
	private static void makeInfo(String filepath) throws Exception {
		SupportInfo info = new SupportInfo();

		DBSupportInfo dbinf = new DBSupportInfo(DATABASE_TYPE_ORACLE);
		DBDriverInfo drinf = new DBDriverInfo();
		drinf.setName("Oracle Driver(thin)(Type4)");
		drinf.setDriverName("oracle.jdbc.driver.OracleDriver");
		drinf.setUrl("jdbc:oracle:thin:@127.0.0.1:1521:sid");
		drinf.addSuitedVersion("9.x");
		drinf.addSuitedVersion("10.x");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		dbinf = new DBSupportInfo(DATABASE_TYPE_DB2);
		drinf = new DBDriverInfo();
		drinf.setName("IBM DB2 Driver(Type4)");
		drinf.setDriverName("com.ibm.db2.jcc.DB2Driver");
		drinf.setUrl("jdbc:db2://127.0.0.1:50000/dbname");
		drinf.addSuitedVersion("8.2");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		dbinf = new DBSupportInfo(DATABASE_TYPE_SQLSERVER);
		drinf = new DBDriverInfo();
		drinf.setName("MS SQLServer Driver(Type4) 2000");
		drinf.setDriverName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
		drinf
				.setUrl("jdbc:microsoft:sqlserver://127.0.0.1:1433;DatabaseName=dbname;SelectMethod=Cursor");
		drinf.addSuitedVersion("2000");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		dbinf = new DBSupportInfo(DATABASE_TYPE_INFORMIX);
		drinf = new DBDriverInfo();
		drinf.setName("Informix Driver(Type4)");
		drinf.setDriverName("com.informix.jdbc.IfxDriver");
		drinf
				.setUrl("jdbc:informix-sqli://127.0.0.1:1533/dbname:INFORMIXSERVER=servername");
		drinf.addSuitedVersion("9.4");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		dbinf = new DBSupportInfo(DATABASE_TYPE_SYBASE);
		drinf = new DBDriverInfo();
		drinf.setName("Sybase Driver(Type4)");
		drinf.setDriverName("com.sybase.jdbc2.jdbc.SybDriver");
		drinf.setUrl("jdbc:sybase:Tds:127.0.0.1:5007/dbname");
		drinf.addSuitedVersion("12.5");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		dbinf = new DBSupportInfo(DATABASE_TYPE_MYSQL);
		drinf = new DBDriverInfo();
		drinf.setName("MySQL Driver(Type4)");
		drinf.setDriverName("org.gjt.mm.mysql.Driver");
		drinf.setUrl("jdbc:mysql://127.0.0.1:3306/dbname");
		drinf.addSuitedVersion("5.0.22");
		dbinf.addSupportedDriver(drinf);
		info.addSupportedDBType(dbinf);

		try{
			XStream sm = getXStream();
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(info);
			FileUtil.writeFile(xml, filepath, "UTF-8");
		}catch(Exception e) {
			throw new ResourcePersistException("SupportInfo", "supportInfo.data", null, e);
		}
	}

	/**
	 * Only resets the cache; the next getInstance call reloads from the resource.
	 */
	private static void clear() {
		instance = null;
	}
	
	public static void generateDefaultSupportData(File toDir) throws Exception{
		if(!toDir.exists()){
			toDir.mkdirs();
		}
		// DATA_FILENAME starts with a slash, so a directory /out gives the path
		// /out//META-INF/supports.data.
		String filepath = toDir + "/" + DATA_FILENAME;
		makeInfo(filepath);
	}
	

	/**
	 * Writes the default data under the class-path root that holds this class, where getInstance
	 * reads it. It then clears the cache and reloads through getInstance.
	 */
	public static void main(String[] args) throws Exception {
		String srcPath = FilenameUtil.getAbsoluteClassPath(SupportInfo.class);

        //生成建的数据文件
        generateDefaultSupportData(new File(srcPath));
		//清除
		clear();
		
		//再载入
		SupportInfo support = getInstance();
		System.out.println(support);
	}

	private static final long serialVersionUID = -5181497564338388896L;
}
