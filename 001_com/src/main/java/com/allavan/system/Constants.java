/*
 * Holds shared defaults as compile-time constants: network and port defaults, MBean domain and
 * type names, server-type and database-type keys, startup-mode and log-type codes, directory names
 * and encodings. DEFAULT_LOCAL_IP and LOCALHOST_IP hold the same loopback address. ServerContext
 * reads three values from here: the default server name, the admin startup mode and the debug
 * property key.
 */
package com.allavan.system;

/**
 * Holds only static constants, so it creates and changes no state.
 */
public class Constants {

	
	/** 默认的IP */
	public static final String DEFAULT_LOCAL_IP = "127.0.0.1";
	
	/** 默认的管理端口 */
	public static final int DEFAULT_ADMIN_PORT = 6200;
	
	/** 默认的EOS MBEANS域名称 */
	public static final String DEFAULT_EOS_MBEAN_DOMAIN_NAME = "eos";
	
	/** 默认的EOS域名称 */
	public static final String DEFAULT_EOS_DOMAIN_NAME = "EOSDomain";
	
	/** EOS MBeans类型定义：用于管理功能 */
	public static final String MBEAN_TYPE_MANAGEMENT = "management";
	
	/** EOS MBeans类型定义：用于Config功能 */
	public static final String MBEAN_TYPE_CONFIG = "config";
	
	/** EOS MBeans类型定义：用于Monitor功能 */
	public static final String MBEAN_TYPE_MONITOR = "monitor";

	/** 默认的EOS服务器名称 */
	public static final String DEFAULT_EOS_SERVER_NAME = "localserver";
	
	/** EOSserver启动模式，EOSAdmin */
	public static final int EOSSERVER_STARTUP_MODE_AS_ADMIN = 1;
	
	/** EOSserver启动模式，EOSManaged */
	public static final int EOSSERVER_STARTUP_MODE_AS_MANAGED = 2;
	
	/** 获取服务器类型常量：表示eosserver跑在Tomcat容器下 */
	public static final String SERVER_TYPE_TOMCAT = "tomcat";

	/** 获取服务器类型常量：表示eosserver跑在JBoss容器下 */
	public static final String SERVER_TYPE_JBOSS = "jboss";

	/** 获取服务器类型常量：表示eosserver跑在WebLogic容器下 */
	public static final String SERVER_TYPE_WEBLOGIC = "weblogic";

	/** 获取服务器类型常量：表示eosserver跑在WebSphere容器下 */
	public static final String SERVER_TYPE_WEBSPHERE = "websphere";

	/** 获取服务器类型常量：表示eosserver跑在Pas容器下 */
	public static final String SERVER_TYPE_PAS       = "pas";

	/**
	 * Server-type key with no doc comment, in the same lowercase form as the other container keys.
	 */
	public static final String SERVER_TYPE_TONGWEB   = "tongweb";
	
	/** 获取服务器类型常量：表示eosserver跑在其他容器下 */
	public static final String SERVER_TYPE_OTHER     = "other";

	/** 数据库类型常量：表示数据库类型为Mysql */
	public static final String DB_TYPE_MYSQL = "mysql";
	
	/** 数据库类型常量：表示数据库类型为Oracle */
	public static final String DB_TYPE_ORACLE = "oracle";
	
	/** 数据库类型常量：表示数据库类型为Sybase */
	public static final String DB_TYPE_SYBASE = "sybase";
	
	/** 数据库类型常量：表示数据库类型为DB2 */
	public static final String DB_TYPE_DB2 = "db2";
	
	/** 数据库类型常量：表示数据库类型为Informix */
	public static final String DB_TYPE_INFORMIX = "informix";
	
	/** 数据库类型常量：表示数据库类型为SqlServer */
	public static final String DB_TYPE_SQLSERVER = "sqlserver";
	
	/** 默认XML文件的编码 */
	public static final String XML_ENCODING = "UTF-8";
	
	/** 系统日志记录类别：系统日志 */
	public static final int EOS_LOG_TYPE_SYSTEM = 1;
	
	/** 系统日志记录类别：引擎日志 */
	public static final int EOS_LOG_TYPE_ENGINE = 2;
	
	/** 系统日志记录类别：追踪日志 */
	public static final int EOS_LOG_TYPE_TRACE = 3;
	
	/** 系统日志记录类别：模块日志 */
	public static final int EOS_LOG_TYPE_CONTRIBUTION = 4;
	
	/** 系统日志记录类别：其他日志 */
	public static final int EOS_LOG_TYPE_OTHER = 0;
		
	/** Contribution下的web目录-下划线 **/
	public static final String WEBCONTENT_CONTRIBUTION_WORKINGDIR="_web";
	
	/** Contribution下的web目录-WebContent **/
	public static final String WEBCONTENT_CONTRIBUTION_JAR = "webcontent";
	
	/** Contribution下的eos-config目录 **/
	public static final String EOSCONFIG_CONTRIBUTION_JAR = "META-INF";

	/** 单元测试标记 */
	public static final String UNIT_TEST_FLAG = "UNIT_TEST";
	
	/** 本地地址 */
	public static final String LOCALHOST_IP = "127.0.0.1";

	/** 默认嵌入式服务器主目录名称 */
	public static final String DEFAULT_EMBEDDED_SERVER_HOME = "_srv";
	
	/** 默认嵌入式服务器工作目录名称 */
	public static final String DEFAULT_EMBEDDED_SERVER_WORKDIR = "_work";
	
	/** 调试模式标记 */
	public static final String EOS_DEBUG = "EOS_DEBUG";

	/**
	 * Product name strings, one for each of two products.
	 */
	public static final String EOS_PRODUCT = "Acme Platform";

	public static final String BPS_PRODUCT = "Acme Process";
	
	/**
	 * Has the same value as XML_ENCODING, but the two are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Plain directory names with no path separator.
	 */
	public static final String ECD_EXF_DIR = "exf";
	
	public static final String ECD_WEB_DIR = "eos-web";
	
	
}
