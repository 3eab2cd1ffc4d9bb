/*
 * Base for application server adapters that keeps three flags, set through setters, telling
 * whether the server supports EAR, EJB and JMS, and leaves every IServerTypeAware method to
 * subclasses.
 */
package com.allavan.internal.system;

/**
 * 应用服务器适配器的基类，记录服务器是否支持EAR、EJB和JMS。
 */
public abstract class AbstractServerTypeAware implements IServerTypeAware {

	private boolean earSupported;

	private boolean ejbSupported;

	private boolean jmsSupported;

	public void setEarSupported(boolean earSupported) {
		this.earSupported = earSupported;
	}

	public void setEjbSupported(boolean ejbSupported) {
		this.ejbSupported = ejbSupported;
	}

	public void setJmsSupported(boolean jmsSupported) {
		this.jmsSupported = jmsSupported;
	}
}
