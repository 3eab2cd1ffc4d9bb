/*
 * Wraps a Java object for Rhino scripts so that names read or written on a wrapped Map or dynamic
 * SDO DataObject reach its entries or properties before ordinary Java member access. get returns
 * map values, SDO children or SDONativeArray views, choosing by the VariableDefinition registered
 * under the name. put converts values for defined names through DataTypeConvertUtil, unwraps
 * SDONativeJavaObject arguments to their raw objects and writes them back, using OGNL for names
 * that are Java members of a non-SDO object. Each wrapper has its own OGNL context; parsed
 * expressions are shared through a static cache.
 */
package com.peldelia.components.scriptengine;

import com.peldelia.components.scriptengine.exception.DataTransformerException;
import com.peldelia.components.scriptengine.model.VariableDefinition;
import com.peldelia.components.scriptengine.util.DataTypeConvertUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ognl.Ognl;
import ognl.OgnlContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * 封装从java传递过来 JavaBean对象，封装JavaBean，Map，SDO的定义，以及相关操作.<br>
 */
public class SDONativeJavaObject extends NativeJavaObject {

    // OGNL执行上下文
    private transient OgnlContext ognlContext = null;

    /**
     * Variable definitions keyed by the name the script uses; when null or empty, every name on a
     * Map takes the plain map lookup and put.
     */
    private Map<String, VariableDefinition> variableMap ;
    // 用于缓存已解析的OGNL表达式
    private static ConcurrentMap<String, Object> exprCache = new ConcurrentHashMap<String, Object>();

    /**版本控制*/
    private static final long serialVersionUID = 766195540253796967L;

    /**
     * 结点定义的参数构造函数
     * @param variableMap 结点定义数据
     */
    public SDONativeJavaObject(Map<String, VariableDefinition> variableMap ){
        this.variableMap = variableMap;
        // The OGNL context is transient, so a deserialized wrapper has it null.
        this.ognlContext = new OgnlContext();
    }

    /**
     * 构造函数.<br>
     * @param scope js引擎的全局对象(http://www.mozilla.org/rhino/apidocs/org/mozilla/javascript/Scriptable.html)
     * @param javaObject 绑定的数据对象
     * @param staticType 静态类型
     * @param isAdapter 判断是否为adpter
     * @param variableMap 变量定义
     */
    public SDONativeJavaObject(Scriptable scope, Object javaObject,
            Class<?> staticType, boolean isAdapter,Map<String, VariableDefinition> variableMap) {
        super(scope, javaObject, staticType, isAdapter);
        this.variableMap = variableMap;
        this.ognlContext = new OgnlContext();
    }

    /**
     * 构造函数.<br>
     * @param scope js引擎的全局对象(http://www.mozilla.org/rhino/apidocs/org/mozilla/javascript/Scriptable.html)
     * @param javaObject 绑定的数据对象
     * @param staticType 静态类型
     * @param variableMap 变量定义
     */
    public SDONativeJavaObject(Scriptable scope, Object javaObject,
            Class<?> staticType,Map<String, VariableDefinition> variableMap) {
        super(scope, javaObject, staticType);
        this.variableMap = variableMap;
        this.ognlContext = new OgnlContext();
    }

    /**
     * 获取对象.<br>
     * 优先从SDO或Map中获取，获取不到时交给父类处理.
     */
    @Override
    public Object get(String name, Scriptable start) {
        // 判断是否原始数据定义没有的对象，例如，队列中间的javaScript脚本代码定义的新的变量
        if (!has(name, start)) {
            /**
             * 如果有JavaObject对象是DataObject，尝试获取对象作为一个真实对象的实现
             */
            if(javaObject instanceof DataObject && isDynSDO(javaObject)){
                // has is false here, so the name is not a Java member of the wrapper; isDynSDO
                // leaves DataObjects with an instance class to super.get and its bean access.
                Object obj = convertSDO(name,javaObject);
                if(null!=obj){
                    return obj;
                }
            /**
             * 如果有JavaObject对象是Map，尝试获取对象作为一个真实对象的实现
             */
            }else if(javaObject instanceof Map){
                if(null != variableMap &&  variableMap.size()>0){
                    // 判断当前变量是否有定义。
                    VariableDefinition variable = variableMap.get(name);
                    if (null != variable) {
                        String type = variable.getType();
                        //变量种类是数组并且类型为基础类型
                        if(variable.isArray()&&!DataTypeConvertUtil.isJavaBeanObject(type)){
                            return new SDONativeArray(10L,javaObject,name,variable);
                        //变量种类是数组并且为javabean对象
                        }else if (variable.isArray() && DataTypeConvertUtil.isJavaBeanObject(type)){
                            return new SDONativeArray(10L,javaObject,name,variable);
                        //单值无特殊处理
                        }else{
                            // 原始数据不存在对象的属性，需要通过javaScript脚本初始化，本质还是Map。
                            Object obj = ((Map)javaObject).get(name);
                            // A defined name with no map entry is still returned as an
                            // SDONativeArray over the map, never as null.
                            if(null==obj){
                                return new SDONativeArray(10L,javaObject,name,variable);
                            }else if(variable.isArray() && obj instanceof DataObject){
                                // When a defined array's entry is a DataObject, the view wraps
                                // that DataObject, so indexed access goes to that object's own
                                // list property of the same name.
                                return new SDONativeArray(10L,obj,name,variable);
                            }
                            return obj;
                        }
                    }   
                }
                
                /**
                 * 未定义的变量直接从Map中获取
                 */
                Object obj = ((Map)javaObject).get(name);
                // Undefined names read straight from the map; a null value falls through to the
                // ordinary Java member lookup of super.get.
                if(null != obj){
                    return obj;
                }
            }
        }else{
            /**
             * SDO类型对象处理
             */
            if(javaObject instanceof DataObject && isDynSDO(javaObject)){
                // Even a name that is a Java member of the wrapper is tried as an SDO property or
                // map key first, so a map holding the key size returns that entry rather than the
                // size method.
                Object obj = convertSDO(name,javaObject);
                if(null!=obj){
                    return obj;
                }
            }else if(javaObject instanceof Map){
                // 直接从Map中获取
                Object obj = ((Map)javaObject).get(name);
                if(null != obj){
                    return obj;
                }
            }
        }
        // Reached for SDOs with an instance class, for other Java objects, and for any lookup
        // above that found null.
        return super.get(name, start);
    }

    /**
     * 判断是否为动态的，对象没有给定instance类的DataObject
     */
    private boolean isDynSDO(Object sdo){
        // A non-DataObject argument counts as dynamic, but both callers check instanceof
        // DataObject first, so only the instance-class test decides.
        if(sdo instanceof DataObject)
        {
            DataObject dataObject = (DataObject)sdo;
            return dataObject.getType().getInstanceClass() == null;
        }
        return true;
    }

    /*
     * 保存相应的定义的对象执行时候结果，设置到原始数据中去
     */
    @Override
    public void put(String name, Scriptable start, Object object) {
        // 有变量定义的进行类型转换，其他对象直接设置即可。
        // 判断是否原始数据定义没有的对象，例如，队列中间的javaScript脚本代码定义的新的变量
        if (!has(name, start)) {
            // 原始数据不存在对象的属性，需要通过javaScript脚本初始化，本质还是Map。
            if(javaObject instanceof Map){
                // As in get, definitions are consulted only for names that are not Java members of
                // a wrapped Map.
                if(null != variableMap &&  variableMap.size()>0){
                    // 判断当前变量是否有定义。
                    VariableDefinition variable = variableMap.get(name);
                    if (null != variable) {
                        String type = variable.getType();
                        try {
                            // With a definition, dataTypeConvert converts and stores the value.
                            // The raw Map put below is skipped; a failed conversion stops the
                            // script.
                            DataTypeConvertUtil.dataTypeConvert(name,start,object,variable,type,javaObject);
                        } catch (DataTransformerException e) {
                            throw Context.throwAsScriptRuntimeEx(e);
                        }
                        return;
                    }   
                }
                // 直接设置到传入对象中去。
                ((Map)javaObject).put(name, object);
            }else if(javaObject instanceof DataObject){
                ((DataObject)javaObject).set(name, this.convertSDONativeJavaObjectToJavaObject(object));
            }else{
                super.put(name, start, object);
            }
        } else{
            // Member names on a DataObject still go through SDO set rather than a Java setter;
            // values are unwrapped first so SDO and OGNL receive raw Java objects, not Rhino
            // wrappers.
            if(javaObject instanceof DataObject){
                ((DataObject)javaObject).set(name, this.convertSDONativeJavaObjectToJavaObject(object));
            }else{
                try {
                    // The property name is the OGNL expression, so for a bean with an age property
                    // the script assignment age = 5 is applied by OGNL through setAge; an OGNL
                    // error becomes a script runtime error.
                    setValueAt(name,this.convertSDONativeJavaObjectToJavaObject(object));
                } catch (DataTransformerException e) {
                    throw Context.throwAsScriptRuntimeEx(e);
                }
            }
        }
    }

    /**
     * 如果当前对象是SDONativeJavaObject对象，则将其内部绑定的对象抽取出来.<br>
     */
    private Object convertSDONativeJavaObjectToJavaObject(Object object){
        // Only one level is unwrapped; any other value passes through unchanged.
        if(object instanceof SDONativeJavaObject){
            object = ((SDONativeJavaObject)object).getJavaObject();
        }
        return object;
    }

    /**
     * 转换SDO，对于基础类型，SDO可能未定义赋值,当调用get的时候会返回null值.<br>
     * 如果为null值则创建对应的DataObject并返回.<br>
     */
    private Object convertSDO(String name,Object obj){
        //尝试获取对象属性
        Object value = ((DataObject) obj).get(name);
        //获取属性对象
        Property prop = ((DataObject) obj).getProperty(name);
        //属性对象存在，并且属性list形式存在
        if(null!=prop&&prop.isMany()){
            // A many-valued property of data type, such as a list of strings, becomes an
            // SDONativeArray with no definition, so its reads and writes take that class's
            // DataObject paths.
            Type type = prop.getType();
            // 如果属性对象是基础类型（DataType），返回SDONativeArray包装
            if(type.isDataType()){
                return new SDONativeArray(1L,obj,name,null);
            // 对列表进行设置属性list
            }else if(!((DataObject) obj).isSet(prop)){
                ((DataObject) obj).setList(name, new ArrayList<Object>());
            }
        //获取属性对象为null的值，则赋值
        }else if(null==value && (null==prop || !prop.getType().isDataType())){
            // An unset single-valued property is created as a child DataObject, attached and
            // returned. One of a data type stays null.
            return ((DataObject) obj).createDataObject(name);
        }
        // For a many-valued property of non-data type, this returns its list, which keeps its
        // entries; an unset one was given an empty list above.
        return ((DataObject) obj).get(name);
    }

    private Object getValueAt(String expression) throws DataTransformerException{
        if (null == expression || expression.trim().equals("")) {
            throw new DataTransformerException("DATA_TRANSFORMER_90004", "expression is null or blank!");
        }
        try {
            if (expression.indexOf('\'') == 0 && expression.endsWith("'")) {
                int lastIndex = expression.lastIndexOf('\'');
                if (lastIndex > 0) {
                    return expression.substring(1, lastIndex);
                }
            }
            if (exprCache.containsKey(expression)) {
                return Ognl.getValue(exprCache.get(expression), ognlContext, javaObject);
            }
            Object expr = Ognl.parseExpression(expression);
            Object value = Ognl.getValue(expr, ognlContext, javaObject);
            exprCache.put(expression, expr);
            return value;
        } catch (Exception e) {
            throw new DataTransformerException("DATA_TRANSFORMER_90001", "OGNL expression getValue error! expression is=" + expression, e);
        }
    }

    /**
     * Uses this class's own static cache, separate from SDONativeArray's; a tree is cached only
     * after setValue succeeds.
     */
    private void setValueAt(String expression, Object value) throws DataTransformerException {
        if (null == expression || expression.trim().equals("")) {
            throw new DataTransformerException("DATA_TRANSFORMER_90004", "expression is null or blank!");
        }
        try {
            if (exprCache.containsKey(expression)) {
                Ognl.setValue(exprCache.get(expression), ognlContext, javaObject, value);
            } else {
                Object expr = Ognl.parseExpression(expression);
                Ognl.setValue(expr, ognlContext, javaObject, value);
                exprCache.put(expression, expr);
            }
        } catch (Exception e) {
            throw new DataTransformerException("DATA_TRANSFORMER_90002", "OGNL expression setValue error! expression is=" + expression, e);
        }
    }

    /**
     * 获取内部绑定的对象.<br>
     * @return Object 对象值
     */
    public Object getJavaObject(){
        // Lets another wrapper's put unwrap this one through
        // convertSDONativeJavaObjectToJavaObject.
        return this.javaObject;
    }
}
