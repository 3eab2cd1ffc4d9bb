/*
 * Builds a lazily created singleton snapshot of the running server. Embedded-mode settings, ports,
 * local IP, startup mode, product info and the server home come from EmbeddedSystemCache. Server
 * type and version come from the current IServerTypeAware. OS, JVM, locale and CPU values come
 * from system properties and Runtime. The constructor reads everything once, so later changes
 * appear only after clear() and a new getInstance(). getProperty checks the instance's own
 * Properties before system properties, and the typed overload converts through ReflectUtil.cast.
 */
package com.allavan.system;

import com.allavan.internal.system.IServerTypeAware;
import com.allavan.internal.system.ServerTypeAwareManager;
import com.allavan.system.utility.IOUtil;
import com.allavan.system.utility.NetUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.utility.ReflectUtil;

import java.io.File;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**App服务器上下文。
 * 提供了 App 所运行服务器上下文信息 jdkversion，ipaddr，server_home 等，
 * 该类是单例对象，每个 App 都从该类获取服务器上下文信息。
 * <p>
 * <b>示例</b><br>
 * <pre>
 * ServerContext context = ServerContext.getInstance();
 * </pre>
 */
public final class ServerContext implements Serializable,Cloneable{  
	private static final long serialVersionUID = 8484907454649892866L;
	/**
	 * Volatile so that the unsynchronized first check in getInstance sees a fully built instance
	 * published inside the lock.
	 */
	private static volatile ServerContext instance;
    /** 操作系统名称 */
    private String osName;
    /** 操作系统版本 */
    private String osVersion;
    /** 硬件平台的体系结构 */
    private String osArch;   
    
    /** Java运行环境版本 */
    private String jdkVersion;
    
    /** 可用的CPU数 */
    private int cpuNum;  
    /** Java虚拟机实现名称 */
    private String jvmName;
    /** Java虚拟机实现版本 */
    private String jvmVersion;
    /** Java虚拟机实现供应商 */
    private String jvmVendor;
    
    /** 应用服务器类型 WEBLOGIC|WEBSPHERE|JBOSS|TOMCAT*/
    private String appServerType;
    /**应用服务器版本*/
    private String appServerVersion;
    /** 服务器名称 */
    private String serverName; 
    
    /** 管理服务器IP */
    private String adminServerIP;
    /** 管理服务器端口 */
    private int adminServerPort;
    /** 服务器主目录 */
    private String serverHome;
    
    /** 服务器启动模式 */
    private int startupMode;  
    /** App服务器IP地址 */
    private String localIP;
    /** App服务器主机名 */
    private String localHostName;
    /** App服务器管理端口 */
    private int adminPort;
    
    /** 区域默认语言 */
    private String language;
    /** 区域默认编码 */
    private String encoding;
    /** 是否处于调试模式 */
    private boolean debug = false;
    /** 产品信息 */
    private ProductInfo productInfo;
    
    /** 是否嵌入式运行 */
    private boolean embeddedFlag = false;
    /** 外部配置目录路径 */
    private String externalConfigDir = null;
    /**
     * 如果是嵌入式运行模式，jndi端口
     */
    private int jndiPort;
    /**
     * 如果是嵌入式运行模式，http端口
     */
    private int httpPort;

    /** 各项配置属性，优先于系统属性 */
    private Properties properties = new Properties();
    
    /**
     * Private, so only getInstance builds an instance; the server home passed in may be null when
     * errors are ignored.
     */
    private ServerContext(String serverHome){
    	this.serverHome = serverHome;
    	// The server name is always the default here, and no setter in this class changes it.
    	this.serverName = Constants.DEFAULT_EOS_SERVER_NAME;
        productInfo = EmbeddedSystemCache.getInstance().getProductInfo();
    	this.embeddedFlag = EmbeddedSystemCache.getInstance().isEmbedded();
    	this.externalConfigDir = EmbeddedSystemCache.getInstance().getEmbeddedConfig().getExternalConfigDir();
        this.jndiPort = EmbeddedSystemCache.getInstance().getEmbeddedConfig().getJndiPort();
        this.httpPort = EmbeddedSystemCache.getInstance().getEmbeddedConfig().getHttpPort();
        this.localIP = EmbeddedSystemCache.getInstance().getLocalIp();
        this.adminPort = EmbeddedSystemCache.getInstance().getAdminPort();
    	this.localHostName = NetUtil.getLocalHostName();
    	this.startupMode = EmbeddedSystemCache.getInstance().getStartUpMode();
    	// The admin server IP and port are filled only in admin mode; otherwise they stay null and
    	// 0.
    	if(this.startupMode == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN){
    		//如果是管理服务器启动模式，将管理服务器的ip和port设置为当前服务器地址
    		this.adminServerIP = localIP;
    		this.adminServerPort = this.adminPort;
    	}
        // When no IServerTypeAware is available, the server type and version stay null.
        IServerTypeAware serverTypeAware = ServerTypeAwareManager.getCurrentServerTypeAware();
        if(serverTypeAware != null){
            this.appServerType = serverTypeAware.getServerType();
            this.appServerVersion = serverTypeAware.getCurrentVersion();
        }
    	this.osName = System.getProperty("os.name"); //$NON-NLS-1$
		this.osVersion = System.getProperty("os.version"); //$NON-NLS-1$
		this.osArch = System.getProperty("os.arch");	//$NON-NLS-1$
    	this.jvmName = System.getProperty("java.vm.name"); //$NON-NLS-1$
    	this.jvmVendor = System.getProperty("java.vm.vendor"); //$NON-NLS-1$
    	this.jvmVersion = System.getProperty("java.vm.version"); //$NON-NLS-1$
    	this.jdkVersion = System.getProperty("java.version");//$NON-NLS-1$
 		this.language = System.getProperty("user.language"); //$NON-NLS-1$
		this.encoding = System.getProperty("file.encoding"); //$NON-NLS-1$
    	// Processors are counted at construction only, so later changes in available processors
    	// are not reflected.
    	this.cpuNum = Runtime.getRuntime().availableProcessors();
    	// Reads EOS_DEBUG through getProperty while the instance properties are still empty, so
    	// only a system property can set it. For example, with -DEOS_DEBUG given, the value goes
    	// through ReflectUtil.cast, and when the key is absent debug is false.
    	this.debug = getProperty(Constants.EOS_DEBUG,boolean.class,false);
	  }
       
    /**
     * <i>特别注意：本方法仅用于系统初始化或sso等需要变更服务器Context的场合，不应在一般系统中使用。</i><br>
     * 清除单例内缓存的服务器信息，该方法将导致下次调用getInstance()方法时，重新加载服务器上下文信息。
     */
    public static void clear() {
    	// Takes the same lock as getInstance, so a reset cannot interleave with creation; the next
    	// getInstance rebuilds from the current sources.
    	synchronized(ServerContext.class) {
    		instance = null;
    	}
    }

    /**获取上下文实例，服务器主目录未设置时抛出异常。
     * @return 服务上下文实例
     */
    public static ServerContext getInstance(){
    	return getInstance(false);
    }
    
    /**获取上下文实例。
     * @param ignorError 是否忽略错误，既使没有设置服务器主目录，也可以获取，此时获取到的ServerContext只能用于调用JDK或框架API
     * @return 服务上下文实例
     */
    public static ServerContext getInstance(boolean ignorError) {
	    // Double-checked locking: the outer check skips the lock once an instance exists, and the
	    // inner check stops two threads that both saw null from building twice.
	    if (instance == null) {
	    	synchronized(ServerContext.class) {
	    		if (instance == null){
	    			//并发安全控制
					String serverHome = EmbeddedSystemCache.getInstance().getServerHome();
					if(null == serverHome){
						// With ignorError true a null home is accepted, and the cached instance
						// keeps a null home until clear(). Later getInstance() calls then return
						// that instance without throwing.
						if(!ignorError){
							// Nothing is cached when this throws, so a later call tries again.
							throw new IllegalArgumentException("Server home do not set.");
						}
					}else{
						// Made absolute through File and then normalized by IOUtil; getServerHome
						// documents the result as slash-separated.
						serverHome = IOUtil.normalizeInUnixStyle(new File(serverHome).getAbsolutePath());
					}
	    			instance = new ServerContext(serverHome);
	    		}
	    	}
	    }
	    return instance;
    }
    /**获取当前应用服务器类型
     * @return JBOSS|WEBLOGIC|WEBSPHERE|TOMCAT
     */
    public String getAppServerType() {
		// Null when no IServerTypeAware was available at construction.
		return appServerType;
	}
    /**获取当前应用服务器主版本号
     * @return 当前应用服务器主版本号
     */
    public String getAppServerVersion() {
		return appServerVersion;
	}
	
	/**
	 * Copied from the embedded config at construction, like getHttpPort.
	 */
	public int getJndiPort() {
		return jndiPort;
	}
	
	public int getHttpPort() {
		return httpPort;
	}
    
	/**获取当前服务器主目录。这是一个绝对路径，文件系统分隔符为斜线。
     * @return 服务器HOME目录路径,null表示未指定
     */
    public String getServerHome(){
    	// Null when the instance was built through getInstance(true) without a server home.
    	return this.serverHome;
    }
    	
    /**获取当前服务器所在机器的CPU数量
     * @return CPU数
     */
    public int getCpuNum(){
    	return this.cpuNum;
    }    
    
    /**获取底层系统硬件架构
     * @return 硬件架构
     */
    public String getHardwareArch(){
    	return this.osArch;
    }    
    /**获取服务器当前使用的JVM实现的名称
     * @return JVM实现名称
     */
    public String getJvmName(){
    	return this.jvmName;
    }
    /**获取服务器当前使用的JVM实现的供应商
     * @return JVM供应商
     */
    public String getJvmVendor(){
    	return this.jvmVendor;
    }
    /**获取服务器当前使用的JVM实现的版本号
     * @return JVM厂商版本号
     */
    public String getJvmVersion(){
    	return this.jvmVersion;
    }
    /**获取底层操作系统的名称
     * @return 操作系统名称
     */
    public String getOsName(){
    	return this.osName;
    }
    /**获取底层操作系统的版本
     * @return 操作系统版本
     */
    public String getOsVersion(){
    	return this.osVersion;
    }    
    
    /**获取App服务器名称
     * @return App服务器名称
     */
    public String getServerName(){
    	return this.serverName;
    }
    /**返回App服务器启动模式(EOSSERVER_STARTUP_MODE_AS_ADMIN||EOSSERVER_STARTUP_MODE_AS_MANAGED)
     * @return App服务器启动模式
     */
    public int getStartupMode(){
    	return this.startupMode;
    }
    /**获取管理服务器地址
     * @return 管理服务器IP
     */
    public String getAdminServerIP(){
    	// Null, with port 0, unless the server started in admin mode.
    	return this.adminServerIP;
    }
    /**获取管理服务器端口
     * @return 管理服务器端口
     */
    public int getAdminServerPort(){
    	return this.adminServerPort;
    }    
    
    /**获取当前容器是否是处于内嵌模式
     * @return 容器是否内嵌运行
     */
    public boolean isEmbedded(){
    	return this.embeddedFlag;
    }
    
    /**获取服务器所在机器的主机名
     * @return 主机名
     */
    public String getLocalHostName(){
    	return this.localHostName;
    }
    
    /**获取服务器所在机器的IP地址
     * @return 本机IP
     */
    public String getLocalIP(){
    	// Comes from EmbeddedSystemCache, whereas the host name comes from NetUtil.
    	return this.localIP;
    }
    
    /**获取App服务器管理端口
     * @return App服务器管理端口
     */
    public int getAdminPort(){
    	return this.adminPort;
    }
    
    /**获取Java运行环境版本
     * @return Java运行环境版本
     */
    public String getJdkVersion(){
    	return this.jdkVersion;
    }
    /**获取服务器所在区域设置的文本文件编码
     * @return 编码方式
     */
    public String getEncoding(){
	    return this.encoding;
    }
    /**获取服务器所在区域的默认语言
     * @return 默认语言
     */
    public String getLanguage(){
	    return this.language;
    }
    
    /**获取服务器是否在调试状态（属性：EOS_DEBUG = true）
     * @return 是否调试模式
     */
    public boolean isDebug() {
    	return debug;
    }
    
    /**获取当前使用的产品信息
     * @return 产品信息{@link ProductInfo}
     */
    public ProductInfo getProductInfo(){
    	return this.productInfo;        
    }

	public String getExternalConfigDir() {
		// Both blank and null give null, so callers need only a null check.
		if (StringUtil.isNullOrBlank(externalConfigDir)) {
			return null;
		}
		return externalConfigDir;
	}

	/**
     * 取得系统属性
     * <p /><b>示例</b><br>
     * <pre>
     * String debugFlag = ServerContext.getInstance().getProperty("EOS_DEBUG"); //获取调试开关设置
     * ...
     * </pre>
     * @param key 属性名称
     * @return 属性值，不存在时返回null
     */
    public String getProperty(String key){
        // A null key is rejected before any lookup.
        if(key == null){
            throw new IllegalArgumentException("key is null!");            //$NON-NLS-1$
        }
        // Instance properties take precedence, so a key set with setProperty hides the system
        // property of the same name.
        String value = properties.getProperty(key);
        if(value == null){
            //查找系统属性
            value = AccessController.doPrivileged(new PrivilegedAction<String>() {
                public String run() {
                    return System.getProperty(key);
                }
            });
        }
        return value;
    }

    /**
     * 取得系统属性, 值为指定的类型.
     * <p /><b>示例</b><br>
     * <pre>
     * int timeout = ServerContext.getInstance().getProperty("TRANSACTION_TIMEOUT", Integer.class, 10); //获取超时设置
     * ...
     * </pre>
     * @param key 属性名称
     * @param clazz 类型
     * @param defaultValue 默认值
     * @return 类型化后的值，不存在时返回defaultValue指定的默认值
     */
	public <V> V getProperty(String key, Class<V> clazz, V defaultValue) {
		String value = getProperty(key);
		// Only a missing key yields the default; a present value is always passed to
		// ReflectUtil.cast, whatever it holds.
		if (value == null) {
			return defaultValue;
		}
		
		return ReflectUtil.cast(value, clazz);
	}
    
    /**设置系统属性
     * @param key 属性名称
     * @param value 属性值
     */
    public void setProperty(String key, String value){
        // Key and value are both checked here, so a null gives IllegalArgumentException rather
        // than the NullPointerException Properties would throw.
        if(key == null){
            throw new IllegalArgumentException("key is null!");            //$NON-NLS-1$
        }
        if(value == null){
            throw new IllegalArgumentException("value is null!");        //$NON-NLS-1$
        }
        properties.setProperty(key,value);
    }    
    
    /**设置系统属性
     * @param properties 属性值
     */
    public void setProperty(Properties properties){
        if(properties == null){
            throw new IllegalArgumentException("properties is null!");        //$NON-NLS-1$
        }
        // Merges into the existing properties: keys already present are overwritten and all others
        // are kept.
        this.properties.putAll(properties);
    }
}
