package com.peldelia.components.scriptengine.model;

import java.util.Map;

import org.mozilla.javascript.Context;

/**
 * 一次脚本执行的上下文定义，交给handler和调试handler.<br>
 */
public class DataContext {

    /**rhino的js执行上下文*/
    private final Context context;

    /**js执行片段所在的文件*/
    private final String url;

    /**js具体执行片段*/
    private final String javaScript;

    /**传入的数据传输对象*/
    private final Map<String, Object> inputObject;

    /**
     * 构造函数.<br>
     * @param context rhino的js执行上下文
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 输入参数
     */
    public DataContext(Context context, String url, String javaScript, Map<String, Object> inputObject) {
        this.context = context;
        this.url = url;
        this.javaScript = javaScript;
        this.inputObject = inputObject;
    }

    /**
     * @return rhino的js执行上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return js脚本的位置
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return js脚本
     */
    public String getJavaScript() {
        return javaScript;
    }

    /**
     * @return 输入参数，脚本中的context
     */
    public Map<String, Object> getInputObject() {
        return inputObject;
    }
}
