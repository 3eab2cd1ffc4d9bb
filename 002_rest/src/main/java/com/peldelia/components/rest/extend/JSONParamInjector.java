package com.peldelia.components.rest.extend;

import com.peldelia.components.rest.annotation.JSONParam;
import com.peldelia.components.rest.json.handler.IParameterSet;
import com.peldelia.components.rest.json.handler.JSONParameterSet;
import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.utils.VariableManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;

import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * Injects one {@link JSONParam} parameter from the JSON body of a request. Resource methods bind
 * all their JSON parameters at once in {@link JSONMethodInjectorImpl}, which only takes the
 * variable of this injector.
 */
public class JSONParamInjector implements ValueInjector {

	private IVariable variable;

	public JSONParamInjector(Class resourceClass, AccessibleObject target, Class type,
			java.lang.reflect.Type genericType, Annotation[] annotations, ResteasyProviderFactory factory) {
		JSONParam jsonParam = FindAnnotation.findAnnotation(annotations, JSONParam.class);
		variable = VariableManager.createIVariable(jsonParam.value(), type);
	}

	/**
	 * @return the variable of the parameter: its name and type.
	 */
	public IVariable getVariable() {
		return variable;
	}

	public Object inject(HttpRequest request, HttpResponse response) {
		IParameterSet parameterSet = new JSONParameterSet();
		parameterSet.acceptRequest(request);
		parameterSet.build(new IVariable[]{variable});
		return parameterSet.getServerVarObject(variable.getName());
	}

	public Object inject() {
		throw new RuntimeException("It is illegal to inject a @JSONParam outside of a request: " + variable.getName());
	}
}
