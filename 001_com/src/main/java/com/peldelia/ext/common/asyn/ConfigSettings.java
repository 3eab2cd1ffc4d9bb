/*
 * Supplies one process-wide settings object: at class load the static block takes the first
 * ConfigSettings implementation that ServiceLoader finds, falls back to the built-in defaults when
 * there is none, and getInstance returns that same object from then on.
 */
package com.peldelia.ext.common.asyn;

import java.util.ServiceLoader;

import java.util.Iterator;

/**
 * <p>
 * 配置文件
 */
public abstract class ConfigSettings {
    private static ConfigSettings INSTANCE = null;

    static {
		ServiceLoader<ConfigSettings> loader = ServiceLoader.load(ConfigSettings.class);
		Iterator<ConfigSettings> it = loader.iterator();
        if (it.hasNext()) {
            INSTANCE = it.next();
        }
        if(INSTANCE==null){
        	INSTANCE=new DefaultConfigSettings();
        }
    }

    public static ConfigSettings getInstance() {
        return INSTANCE;
    }

    /**
     * <p>
     * 获取赋值线程的个数
     */
    public abstract int getThreadPoolCount();
    public abstract boolean isMarshall();
    public abstract String getMarshalerImpl();
    
    /**
     * Fallback used when no provider is registered: 10 threads, marshalling off, and no marshaller
     * class name.
     */
    private static class DefaultConfigSettings extends ConfigSettings {
    	public int getThreadPoolCount(){
    		return 10;
    	}
    	public boolean isMarshall()
    	{
    		return false;
    	}    	
    	public String getMarshalerImpl()
    	{
    		return null;
    	}
    }

}
