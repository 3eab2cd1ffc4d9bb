package com.peldelia.components.scriptengine;

import org.mozilla.javascript.Scriptable;

/**
 * 为js脚本引擎的默认包装类JavaObject对象，提供最基本的get和set方法接口.<br>
 */
public interface IDataType {

    /**
     * 代理方法所有对象请求，具体返回响应的对象.<br>
     * @param index entityListName.get(index)的index
     * @param start js引擎的全局对象(http://www.mozilla.org/rhino/apidocs/org/mozilla/javascript/Scriptable.html)
     * @return Object entianName的值
     */
    public Object get(int index, Scriptable start);

    /**
     * 获取当前对象的id值.<br>
     * @return Object 当前对象的id
     */
    public Object[] getIds();
}
