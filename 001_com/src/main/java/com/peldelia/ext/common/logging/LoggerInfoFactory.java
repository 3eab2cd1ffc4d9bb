/*
 * Lazily picks the single ILoggerInfo for the process: the first extension ServiceExtensionLoader
 * finds, or DefaultLoggerInfoImpl when there is none, chosen once and never reloaded.
 */
package com.peldelia.ext.common.logging;

import com.peldelia.common.logging.impl.DefaultLoggerInfoImpl;
import com.peldelia.ext.system.utility.ServiceExtensionLoader;

import java.util.List;

/**
 * 查询当前请求中的日志信息类全路径公共工具类。<p>
 * 默认为DefaultLoggerInfoImpl类的实例
 */
public class LoggerInfoFactory {
	private static volatile ILoggerInfo loggerInfo = null;  
	
	public static ILoggerInfo getLoggerInfo(){
		// Double-checked locking: the volatile field makes the published instance visible to
		// threads that skip the lock.
		if(loggerInfo == null){
			synchronized (LoggerInfoFactory.class){
				if(loggerInfo == null){	
					List<ILoggerInfo> infoList = ServiceExtensionLoader.load(ILoggerInfo.class).getExtensions();
					if(infoList.size()>0){
						loggerInfo = infoList.get(0);
					}
					else{
						loggerInfo = new DefaultLoggerInfoImpl();
					}
				}
			}
		}
		return loggerInfo;
	}
}
