/*
 * Returns the local host's name and address, and falls back to fixed loopback values when the
 * local host cannot be resolved.
 */
package com.allavan.system.utility;

import com.allavan.system.Constants;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络工具类。
 */
public class NetUtil {

	private NetUtil() {
	}

	/**
	 * 获取本机主机名。
	 * @return 主机名，无法解析时为localhost
	 */
	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost"; //$NON-NLS-1$
		}
	}

	/**
	 * 获取本机IP地址。
	 * @return IP地址，无法解析时为127.0.0.1
	 */
	public static String getLocalHostIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// The fallback comes from a shared constant rather than a literal.
			return Constants.LOCALHOST_IP;
		}
	}
}
