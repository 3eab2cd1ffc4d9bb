/*
 * Builds the argument array for a resource method call. Ordinary parameters are injected one by
 * one by their own extractors. All JSONParam parameters are collected as variables, resolved
 * together by one JSON parameter set bound to the request, and put back at their original
 * positions.
 */
package com.peldelia.components.rest.extend;

import com.peldelia.components.rest.json.handler.IParameterSet;
import com.peldelia.components.rest.json.handler.JSONParameterSet;
import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.utils.VariableManager;
import com.peldelia.ext.data.xpath.ObjectCreatorHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.jboss.resteasy.core.MethodInjectorImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.BadRequestException;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.metadata.ResourceLocator;

public class JSONMethodInjectorImpl extends MethodInjectorImpl {

	@SuppressWarnings("unchecked")
	public JSONMethodInjectorImpl(ResourceLocator resourceMethod, ResteasyProviderFactory factory) {
		super(resourceMethod, factory);
	}

	public Object[] injectArguments(HttpRequest input, HttpResponse response) {
		Object[] args;
		try {
			args = null;
			// A method with no parameters gets null rather than an empty array.
			if (params != null && params.length > 0) {
				args = new Object[params.length];
				int i = 0;

				List<IVariable> vars = new ArrayList<IVariable>();
				// indexs records the argument position of each collected variable, so vars.get(j)
				// belongs at args[indexs.get(j)]. For parameters (plain, JSON, plain, JSON) it
				// holds positions 1 and 3.
				List<Integer> indexs = new ArrayList<Integer>();

				for (ValueInjector extractor : params) {

					if (extractor instanceof JSONParamInjector) {

						IVariable var = ((JSONParamInjector) extractor)
								.getVariable();
						vars.add(var);

						indexs.add(i);

					} else {

						args[i] = extractor.inject(input, response);
					}

					i++;
				}

				IParameterSet jsonParameterSet = new JSONParameterSet();

				// 将Request对象绑定到JSON序列化上下文中
				jsonParameterSet.acceptRequest(input);

				// The request is bound before build, and build receives every JSON variable at
				// once; each value is then looked up by its variable's name.
				jsonParameterSet.build(vars.toArray(new IVariable[0]));

				for (int j = 0; j < indexs.size(); j++) {
					Object value = jsonParameterSet.getServerVarObject(vars.get(j).getName());
					// A collection parameter whose client type has "[]" receives the elements in
					// a collection of its own type, as a bean's collection property does.
					if (value != null && value.getClass().isArray()
							&& Collection.class.isAssignableFrom(vars.get(j).getTypeClass())) {
						Collection collection = (Collection) ObjectCreatorHelper.createObject(
								VariableManager.createType(vars.get(j)), null);
						// Elements are added in array order, so element k of the array becomes the
						// k-th element of the new collection.
						for (int k = 0; k < Array.getLength(value); k++) {
							collection.add(Array.get(value, k));
						}
						value = collection;
					}
					args[indexs.get(j)] = value;
				}

			}

		} catch (WebApplicationException we) {
			// WebApplicationException and Failure pass through unchanged so their own status
			// survives. Any other exception becomes a loggable BadRequestException naming the
			// method.
			throw we;
		} catch (Failure f) {
			throw f;
		} catch (Exception e) {
			BadRequestException badRequest = new BadRequestException(
					"Failed processing arguments of " + method.toString(), e);
			badRequest.setLoggable(true);
			throw badRequest;
		}

		return args;
	}
}
