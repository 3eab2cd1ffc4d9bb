package com.peldelia.components.rest.extend;

import com.peldelia.components.rest.config.handler.CustomParamLoader;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;

/**
 * The RESTEasy dispatcher servlet with JSON parameters: RESTEasy reads a parameter
 * (<code>resteasy.resources</code>, ...) from the servlet's init parameters, else from the files
 * that the <code>rest.config.locations</code> context parameter names (see
 * {@link CustomParamLoader}), else from the context parameters. Resource methods get their
 * {@link com.peldelia.components.rest.annotation.JSONParam} parameters through
 * {@link JSONInjectorFactoryImpl} unless the servlet names another injector factory.
 */
public class RestDispatcherServlet extends HttpServletDispatcher {

	private static final long serialVersionUID = 1L;

	public static final String INJECTOR_FACTORY = "resteasy.injector.factory";

	public void init(final ServletConfig servletConfig) throws ServletException {
		final CustomParamLoader paramLoader = new CustomParamLoader(servletConfig);
		super.init(new ServletConfig() {

			public String getServletName() {
				return servletConfig.getServletName();
			}

			public ServletContext getServletContext() {
				return servletConfig.getServletContext();
			}

			public String getInitParameter(String name) {
				String value = servletConfig.getInitParameter(name);
				if (value == null) {
					value = paramLoader.getParameter(name);
				}
				if (value == null && INJECTOR_FACTORY.equals(name)) {
					value = JSONInjectorFactoryImpl.class.getName();
				}
				return value;
			}

			public Enumeration<String> getInitParameterNames() {
				Set<String> names = new LinkedHashSet<String>(Collections.list(servletConfig.getInitParameterNames()));
				names.addAll(CustomParamLoader.params.keySet());
				names.add(INJECTOR_FACTORY);
				return Collections.enumeration(names);
			}
		});
	}
}
