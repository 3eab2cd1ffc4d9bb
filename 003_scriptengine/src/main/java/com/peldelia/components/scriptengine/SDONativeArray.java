/*
 * Presents a named list to Rhino scripts as an array-like object whose indexed reads and writes
 * reach a backing object. With an SDO DataObject backing, the list property name is read by index,
 * and writes go through a name.index path. Otherwise the expression name[index] is evaluated with
 * OGNL against the backing object, and writes first convert the value to the Java type named by
 * the VariableDefinition. Parsed OGNL trees are shared by all instances through a static cache
 * keyed by the expression text.
 */
package com.peldelia.components.scriptengine;

import com.peldelia.components.scriptengine.exception.DataTransformerException;
import com.peldelia.components.scriptengine.model.VariableDefinition;
import com.peldelia.components.scriptengine.util.DataTypeConvertUtil;

import commonj.sdo.DataObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ognl.Ognl;
import ognl.OgnlContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * 封装从java传递过来 SDO对象，以及相关操作.<br>
 */
public class SDONativeArray extends NativeArray {

    // 用于缓存已解析的OGNL表达式
    private static ConcurrentMap<String, Object> exprCache = new ConcurrentHashMap<String, Object>();

    /**接口变量对象*/
    private Object dataObject;

    /**输入变量的name*/
    private String name;

    // OGNL执行上下文
    private transient OgnlContext ognlContext = null;

    /**输出变量的输入变量定义*/
    private VariableDefinition variable;

    /**版本控制*/
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数.<br>
     * @param lengthArg 长度
     * @param dataObject 具体的绑定值
     * @param name 绑定的名称
     * @param variable 输出变量定义
     */
    public SDONativeArray(long lengthArg,Object dataObject,String name,VariableDefinition variable) {
        // lengthArg only sets the NativeArray length; get and put do not check it and pass any
        // index to the backing object.
        super(lengthArg);
        this.dataObject = dataObject;
        this.name = name;
        this.ognlContext = new OgnlContext();
        this.variable = variable;
    }

    public SDONativeArray(long lengthArg) {
        // Leaves the backing object, name, definition and OGNL context null; get on such an
        // instance fails the blank-name check in getValueAt and returns null.
        super(lengthArg);
    }

    /**
     * 代理方法所有对象请求，具体返回响应的对象.<br>
     * @param index             entianName.get(index) 的 index
     * @param start             js引擎的全局对象(http://www.mozilla.org/rhino/apidocs/org/mozilla/javascript/Scriptable.html)
     * @return Object entianName 的值
     */
    @Override
    public Object get(int index, Scriptable start) {
        //如果当前的dataObject为SDO的实例对象直接获取
        if(dataObject instanceof DataObject){
            // The index goes straight to the SDO list, so an index out of range fails in that
            // List's own get.
            return ((DataObject)dataObject).getList(name).get(index);
        }
        // 获取当前的输入对象的当前值
        try {
            //返回Object对象到用户脚本
            return getValueAt(index,name);
        } catch (DataTransformerException e) {
            // A failed OGNL read is printed and the script receives null, so a missing entry and a
            // failing expression look the same to the script.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 代理方法所有对象set请求，完成实际的set方法.<br>
     * @param index name.set(index) 的index
     * @param start js引擎的全局对象(http://www.mozilla.org/rhino/apidocs/org/mozilla/javascript/Scriptable.html)
     * @param value 具体set的值
     */
    @Override
    public void put(int index, Scriptable start, Object value) {
        //如果当前的dataObject为SDO的实例对象直接设置
        if(dataObject instanceof DataObject){
            ((DataObject)dataObject).set(name+"."+index, value);
            // For name items and index 2 the DataObject is set at path items.2, and the value is
            // stored without conversion, so a null definition is fine on this path.
            return;
        }

        // 按变量定义的类型转换后设置
        String type = variable.getType();
        
        // SDONativeJavaObject passes a null definition only together with a DataObject, which
        // returned above, so variable is set when reached from there.
        try{
            // Type names match ignoring case. Any type not listed, bean types included, goes
            // through toOther. A conversion or OGNL failure stops the script.
            if(type.equalsIgnoreCase("primitive:int") || type.equalsIgnoreCase("java:java.lang.Integer")){
                // Type names match ignoring case: with type PRIMITIVE:INT the value goes through
                // toInteger and OGNL writes the result to name[index].
                setValueAt(index,name,DataTypeConvertUtil.toInteger(value));
            }else if(type.equalsIgnoreCase("java:java.lang.String")){
                setValueAt(index,name,DataTypeConvertUtil.toString(value));
            }else if(type.equalsIgnoreCase("primitive:float") || type.equalsIgnoreCase("java:java.lang.Float")){
                setValueAt(index,name,DataTypeConvertUtil.toFloat(value));
            }else if(type.equalsIgnoreCase("primitive:double") || type.equalsIgnoreCase("java:java.lang.Double")){
                setValueAt(index,name,DataTypeConvertUtil.toDouble(value));
            }else if(type.equalsIgnoreCase("primitive:long") || type.equalsIgnoreCase("java:java.lang.Long")){
                setValueAt(index,name,DataTypeConvertUtil.toLong(value));
            }else if(type.equalsIgnoreCase("primitive:byte") || type.equalsIgnoreCase("java:java.lang.Byte")){
                setValueAt(index,name,DataTypeConvertUtil.toByte(value));
            }else if(type.equalsIgnoreCase("primitive:boolean") || type.equalsIgnoreCase("java:java.lang.Boolean")){
                setValueAt(index,name,DataTypeConvertUtil.toBoolean(value));
            }else if(type.equalsIgnoreCase("primitive:short") || type.equalsIgnoreCase("java:java.lang.Short")){
                setValueAt(index,name,DataTypeConvertUtil.toShort(value));
            }else if(type.equalsIgnoreCase("primitive:char") || type.equalsIgnoreCase("java:java.lang.Character")){
                setValueAt(index,name,DataTypeConvertUtil.toChar(value));
            }else{
                setValueAt(index,name,DataTypeConvertUtil.toOther(value));
            }
        }catch(DataTransformerException e){
            // Rethrowing as a Rhino runtime exception lets a script try/catch see the conversion
            // or OGNL failure; uncaught, it ends the run.
            throw Context.throwAsScriptRuntimeEx(e);
        }
    }

    /**
     * Builds name[index], so items and 2 give items[2]; against a Map backing, OGNL reads the
     * items entry and then its element 2.
     */
    private Object getValueAt(int index, String expression) throws DataTransformerException{
        if (null == expression || expression.trim().equals("")) {
            throw new DataTransformerException("DATA_TRANSFORMER_90004", "expression is null or blank!");
        }
        expression += "[" + index + "]";
        try {
            if (expression.indexOf('\'') == 0 && expression.endsWith("'")) {
                int lastIndex = expression.lastIndexOf('\'');
                if (lastIndex > 0) {
                    return expression.substring(1, lastIndex);
                }
            }
            if (exprCache.containsKey(expression)) {
                // Cached trees are shared across instances and threads, while each instance has
                // its own OGNL context.
                return Ognl.getValue(exprCache.get(expression), ognlContext, dataObject);
            }
            Object expr = Ognl.parseExpression(expression);
            Object value = Ognl.getValue(expr, ognlContext, dataObject);
            // A tree is cached only after a successful read, so an expression that fails is parsed
            // again on every call; entries are never removed, giving one per distinct name and
            // index.
            exprCache.put(expression, expr);
            return value;
        } catch (Exception e) {
            throw new DataTransformerException("DATA_TRANSFORMER_90001", "OGNL expression getValue error! expression is=" + expression, e);
        }
    }

    /**
     * Builds and caches the expression as getValueAt does; any OGNL error becomes a
     * DataTransformerException with code 90002, and a tree is cached only after a successful set.
     */
    private void setValueAt(int index, String expression, Object value) throws DataTransformerException {
        if (null == expression || expression.trim().equals("")) {
            throw new DataTransformerException("DATA_TRANSFORMER_90004", "expression is null or blank!");
        }
        expression += "[" + index + "]";
        try {
            if (exprCache.containsKey(expression)) {
                Ognl.setValue(exprCache.get(expression), ognlContext, dataObject, value);
            } else {
                Object expr = Ognl.parseExpression(expression);
                Ognl.setValue(expr, ognlContext, dataObject, value);
                exprCache.put(expression, expr);
            }
        } catch (Exception e) {
            throw new DataTransformerException("DATA_TRANSFORMER_90002", "OGNL expression setValue error! expression is=" + expression, e);
        }
    }
}
