/*
 * Extends the RESTEasy injector factory so each resource method is invoked through the JSON-aware
 * method injector. Each parameter annotated with JSONParam is extracted by a JSONParamInjector
 * instead of the default extractor. The method injector later recognizes those extractors and
 * fills their arguments together from one JSON parameter set.
 */
package com.peldelia.components.rest.extend;

import com.peldelia.components.rest.annotation.JSONParam;

import org.jboss.resteasy.core.InjectorFactoryImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.MethodInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.metadata.Parameter;
import org.jboss.resteasy.spi.metadata.ResourceLocator;
import org.jboss.resteasy.util.FindAnnotation;

public class JSONInjectorFactoryImpl extends InjectorFactoryImpl {

	@SuppressWarnings("rawtypes")
	public MethodInjector createMethodInjector(ResourceLocator method, ResteasyProviderFactory factory) {
		
		return new JSONMethodInjectorImpl(method, factory);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ValueInjector createParameterExtractor(
			Parameter parameter, ResteasyProviderFactory providerFactory) {

		if (FindAnnotation.findAnnotation(parameter.getAnnotations(), JSONParam.class) != null) {
			
			return new JSONParamInjector(parameter.getResourceClass().getClazz(),
					parameter.getAccessibleObject(),parameter.getType(), parameter.getGenericType(), 
					parameter.getAnnotations(), providerFactory);
		}
		
		// Parameters without the annotation keep RESTEasy's standard extraction.
		return super.createParameterExtractor(parameter, providerFactory);
	}

}
