package com.peldelia.components.rest.json.handler;

import com.peldelia.components.rest.model.IVariable;

import org.jboss.resteasy.spi.HttpRequest;

/**
 * 请求参数集合：解析请求，并按变量定义构建参数对象。
 */
public interface IParameterSet {
	/**
	 * 根据XPath，定位Server端专用的对象，例如commonj.sdo.DataObject等。
	 * @param name
	 * @return
	 */
	public Object getServerVarObject(String name);
	
	/**
	 * 解析Request
	 * @param request
	 */
	public void acceptRequest(HttpRequest request);
	
	/**
	 * 按变量定义构建参数对象
	 * @param vars
	 */
	public void build(IVariable[] vars);
}
