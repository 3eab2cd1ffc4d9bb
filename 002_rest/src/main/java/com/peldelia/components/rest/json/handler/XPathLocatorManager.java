/*
 * Wraps an XPathLocator around a map root, so each request's parameters are stored and read by
 * XPath within one rootObject. Type mappings must be set before the first get, set or
 * deleteObject. The locator is created lazily on first use and receives the mapping only then, so
 * a later setTypeMappings call replaces only this field. Failures in get and set are rethrown as
 * IllegalArgumentException.
 */
package com.peldelia.components.rest.json.handler;

import com.allavan.data.xpath.XPathLocator;
import com.peldelia.ext.data.sdo.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * XPath与对象在内存中的定位器，根据传入的XPath和类型映射表，将其所对应的对象定位输出。
 * 客户端最终解析成功的参数存储在该类的rootObject中。
 */
public class XPathLocatorManager {
	protected Map rootObject = new HashMap();
	private XPathLocator locator = null;
	private Map<String, String> typeMappings = new HashMap<String, String>();
    
    /**
     * 创建新的定位器管理实例
     * @return
     */
    public static XPathLocatorManager getInstance() {
    	// Not shared: each call returns a separate manager with its own empty root.
    	return new XPathLocatorManager();
    }
    
    /**
     * 设置XPath与类型的映射表
     * @param mappings
     */
	public void setTypeMappings(Map<String, String> mappings) {
        typeMappings = mappings;
    }
    
    /**
     * 延迟创建XPathLocator并设置类型映射表
     * @return
     */
    private XPathLocator getXPathLocator() {
        if (locator == null) {
        	locator = XPathLocator.getInstance();
        	locator.setTypeMappings(typeMappings);
        }
        return locator;
    }
    
    /**
     * <b>功能：该类的关键方法</b><br>
     * 		功能详述，通过传入XPath来获取对象<br>
     * @param xpath
     * @return
     * 		具体的数据对象 
     */
    public Object get(String xpath) {
        try {
        	return getXPathLocator().getValue(rootObject, xpath);
        } catch (Exception e) {
        	throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * 通过XPath获取对象并转换为目标类型
     * @param xpath
     * @param targetClass
     * @return
     */
    public Object get(String xpath, Class targetClass) {
    	try {
    		return DataUtil.toType(targetClass, get(xpath));
    	} catch (Exception e) {
    		throw new IllegalArgumentException(e);
    	}
    }
    
    /**
     * 设置
     * @param xpath
     * @param value
     */
	public void set(String xpath, Object value) {
    	try {
    		getXPathLocator().setValue(rootObject, xpath, value, true);
    	} catch (Exception e) {
    		throw new IllegalArgumentException(e);
    	}
    }
	
	/**
	 * 设置
	 * @param xpath
	 * @param obj
	 * @param targetType
	 */
	public void set(String xpath, Object obj, Class targetType) {
		Object o = null;
		try {
			// A failed or null conversion falls back to the original object, so the value is still
			// written, just unconverted.
			o = DataUtil.toType(targetType, obj);
		} catch (Exception e) {
			o = null;
		}
		if (null == o) {
			o = obj;
		}
		set(xpath, o);
	}
    
	/**
	 * 将该XPath所定义的对象删除
	 * @param xpath
	 */
	public void deleteObject(String xpath) {
		getXPathLocator().deleteValue(rootObject, xpath);
	}
}
