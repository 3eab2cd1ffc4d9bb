/*
 * Runtime-visible annotation with one string value, allowed on parameters, methods and fields; the
 * injector factory looks for it on resource parameters.
 */
package com.peldelia.components.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JSONParam {
	String value();
}
