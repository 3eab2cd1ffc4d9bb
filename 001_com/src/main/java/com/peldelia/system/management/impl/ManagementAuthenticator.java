/*
 * Checks JMX login credentials against the values set through the setters and, on success, returns
 * a read-only subject holding one JMXPrincipal named after the user.
 */
package com.peldelia.system.management.impl;

import java.util.Collections;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * JMX连接认证：凭证为{用户名, 密码}，用户名为配置的用户或超级用户，密码为配置的密码时通过，
 * 否则抛出SecurityException。
 */
public class ManagementAuthenticator implements JMXAuthenticator {

	private String superUser;
	private String username;
	private String password;

	public void setSuperUser(String superUser) {
		this.superUser = superUser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Subject authenticate(Object credentials) {
		if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2) {
			throw new SecurityException("Credentials should be String[]{username, password}");
		}
		String user = ((String[]) credentials)[0];
		String pwd = ((String[]) credentials)[1];
		// Either name is accepted. A null user, or one matching neither name, is rejected, so with
		// both names unset every login fails.
		if (user == null || !(user.equals(username) || user.equals(superUser))) {
			throw new SecurityException("Invalid user: " + user);
		}
		// Both names share one password. If it is unset, only a null password passes; otherwise an
		// exact match is required.
		if (password == null ? pwd != null : !password.equals(pwd)) {
			throw new SecurityException("Invalid password of user: " + user);
		}
		return new Subject(true, Collections.singleton(new JMXPrincipal(user)),
				Collections.EMPTY_SET, Collections.EMPTY_SET);
	}
}
