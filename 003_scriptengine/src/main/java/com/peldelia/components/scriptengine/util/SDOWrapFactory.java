/*
 * Rhino wrap factory that hands maps, SDO data objects and objects of non-JDK classes to scripts
 * as SDONativeJavaObject, which carries the output variable definitions, and leaves every other
 * object to Rhino's default wrapping.
 */
package com.peldelia.components.scriptengine.util;

import com.peldelia.components.scriptengine.SDONativeJavaObject;
import com.peldelia.components.scriptengine.model.VariableDefinition;

import commonj.sdo.DataObject;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * js引擎的包装工厂：Map、JavaBean和SDO对象包装为SDONativeJavaObject，其他对象按rhino默认方式包装.<br>
 * 字符串、数字和布尔值以js的原始值交给脚本.
 */
public class SDOWrapFactory extends WrapFactory {

    /**输出变量定义*/
    private final Map<String, VariableDefinition> variableMap;

    /**
     * 构造函数.<br>
     * @param variableMap 输出变量定义
     */
    public SDOWrapFactory(Map<String, VariableDefinition> variableMap) {
        this.variableMap = variableMap;
        // With primitive wrapping turned off, Java strings, numbers and booleans reach scripts as
        // JS primitives instead of wrapped Java objects.
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        if (javaObject instanceof Map || javaObject instanceof DataObject || isJavaBean(javaObject)) {
            return new SDONativeJavaObject(scope, javaObject, staticType, variableMap);
        }
        return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
    }

    /**
     * JDK以外的类的对象作为JavaBean处理.<br>
     */
    private static boolean isJavaBean(Object javaObject) {
        // Only the package name decides: any class outside java.* and javax.* counts as a bean, so
        // com.x.Bean is wrapped this way and java.util.ArrayList is not.
        String className = javaObject.getClass().getName();
        return !className.startsWith("java.") && !className.startsWith("javax.");
    }
}
