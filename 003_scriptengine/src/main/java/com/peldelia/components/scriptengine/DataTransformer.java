/*
 * Runs a JavaScript snippet under Mozilla Rhino with Java objects exposed to it. A constructor
 * enters a Rhino Context on the calling thread and builds a DataContext through
 * DataTransformerHandlerHelper, firing beforeInstanseContext. It then optionally switches on
 * debugging, installs an SDOWrapFactory built from the output-variable definitions and creates the
 * global scope. runJavaScript adds every IServiceInvoke mapper entry and the input map to that
 * scope, compiles or reuses the script, runs it and exits the Context, with beforeExecute,
 * afterExecute and doFinally callbacks around it. addTypeMapping can add further globals between
 * construction and the run.
 */
package com.peldelia.components.scriptengine;

import java.util.ServiceLoader;
import com.peldelia.components.scriptengine.cache.ScriptCache;
import com.peldelia.components.scriptengine.cache.ScriptElement;
import com.peldelia.components.scriptengine.debug.DataTransformerDebugger;
import com.peldelia.components.scriptengine.manager.DataTransformerHandlerHelper;
import com.peldelia.components.scriptengine.model.DataContext;
import com.peldelia.components.scriptengine.model.VariableDefinition;
import com.peldelia.components.scriptengine.util.SDOWrapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * js脚本调用Java接口的中间类. <br>
 */
public class DataTransformer {

    /**rhino的js执行上下文*/
    private Context cx;

    /**初始化js引擎的标准类。*/
    private Scriptable scope;

    /**js执行片段所在的文件*/
    private String url;

    /**js具体执行片段*/
    private String javaScript;

    /**传入的数据传输对象，主要用于获取具体的java bean对象或者SDO对象*/
    private Map<String, Object> inputObject;

    /**js执行片段所在的行数*/
    private int lineno;

    /**权限触发器（安全控制）*/
    private Object securityDomain;

    /**js执行片段调试的上下文定义*/
    private DataContext dcx;

    /**标识是否为调试模式*/
    private boolean isDebug;

    /**
     * 构造函数.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param variableMap 输出变量变量定义。
     */
    public DataTransformer(String url, String javaScript,Map<String, VariableDefinition> variableMap) {
        this(url, javaScript, null, 1, null,false,variableMap);
    }

    /**
     * 构造函数，增加具体调试跟踪标识.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param isDebug 用于脚本调试，输入true表示以调试模式运行脚本
     * @param variableMap 输出变量定义
     */
    public DataTransformer(String url, String javaScript,boolean isDebug ,Map<String, VariableDefinition> variableMap) {
        this(url, javaScript, null, 1, null, isDebug,variableMap);
    }

    /**
     * 构造函数，增加输入变量和输出变量.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 具体输入参数（比如SDO对象或者Java Bean对象）
     * @param variableMap 输出变量定义
     */
    public DataTransformer(String url, String javaScript,Map<String, Object> inputObject,Map<String, VariableDefinition> variableMap) {
        this(url, javaScript,inputObject,1, null,false,variableMap);
    }

    /**
     * 构造函数，增加输入变量和输出变量以及调试标识.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 具体输入参数（比如SDO对象或者Java Bean对象）
     * @param isDebug 用于脚本调试，输入true表示以调试模式运行脚本
     * @param variableMap 输出变量定义
     */
    public DataTransformer(String url, String javaScript,Map<String, Object> inputObject,boolean isDebug,Map<String, VariableDefinition> variableMap) {
        this(url, javaScript,inputObject,1, null,isDebug,variableMap);

    }


    /**
     * 构造函数，增加输入变量和输出变量以及权限触发器.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 具体输入参数（比如SDO对象或者Java Bean对象）
     * @param lineno js执行片段所在的行数
     * @param securityDomain 用于安全控制
     * @param variableMap 输出变量定义
     */
    public DataTransformer(String url, String javaScript,Map<String, Object> inputObject, int lineno, Object securityDomain,Map<String, VariableDefinition> variableMap) {
        this(url, javaScript,inputObject,lineno, securityDomain,false,variableMap);
    }

    /**
     * 构造函数，增加输入变量和输出变量以及权限触发器和js脚本的调试标识.<br>
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 具体输入参数（比如SDO对象或者Java Bean对象）
     * @param lineno js执行片段所在的行数
     * @param securityDomain 用于安全控制
     * @param isDebug 用于js脚本的执行调试标识
     * @param variableMap 输出变量定义
     */
    public DataTransformer(String url, String javaScript,Map<String, Object> inputObject, int lineno, Object securityDomain,boolean isDebug,Map<String, VariableDefinition> variableMap) {
        this.url = url;
        this.javaScript = javaScript;
        this.inputObject = inputObject;
        this.lineno = lineno;
        this.securityDomain = securityDomain;
        this.isDebug = isDebug;
        // 进入rhino执行上下文
        cx = Context.enter();
        // The DataContext is built and beforeInstanseContext fired before the debug settings, the
        // wrap factory and the scope are applied.
        dcx = DataTransformerHandlerHelper.createDataContext(cx, url, javaScript, inputObject);
        // 构造具体执行粒度定义数据，beforeInstanseContext回调
        DataTransformerHandlerHelper.beforeInstanseContext(dcx);

        if (isDebug) {
            // Optimization level -1 selects Rhino's interpreter, which its debugger hooks need;
            // generating source and debug info lets DataTransformerDebugger follow lines.
            cx.setOptimizationLevel(-1);
            cx.setGeneratingDebug(true);
            cx.setGeneratingSource(true);
            cx.setDebugger(new DataTransformerDebugger(dcx), new Object());
        }
        //setWrapFactory用于设置返回JS调用的JAVA对象默认包装类JavaObject
        cx.setWrapFactory(new SDOWrapFactory(variableMap));

        // This one scope receives every global added by getInnerObject, getInputObject and
        // addTypeMapping, and every script run executes against it.
        scope = cx.initStandardObjects();
    }

    /**
     * 运行JavaScript
     * @return 执行结果
     */
    public Object runJavaScript() {
        // 具体的执行结果
        Object result = null;
        // The finally block runs on every path, including the blank-script return, so Context.exit
        // always balances the constructor's Context.enter and doFinally always fires;
        // beforeExecute and afterExecute fire only for a non-blank script, and afterExecute only
        // when nothing threw.
        try {
            // 当js脚本为null或者空的时候直接返回
            if (StringUtils.isBlank(javaScript)) {
                return result;
            }
            // 获取当前脚本的上下文定义，beforeExecute回调
            DataTransformerHandlerHelper.beforeExecute(dcx);
            // Mapper globals go in before the input map, so a mapper key named context is replaced
            // by the input map; both steps overwrite any same-named global set earlier through
            // addTypeMapping.
            getInnerObject();
            getInputObject(inputObject);
            result = compileScript(javaScript, url, lineno, securityDomain);
            // 成功执行完成之后，afterExecute回调
            DataTransformerHandlerHelper.afterExecute(dcx);
        } finally {
            Context.exit();
            // 最终的回调
            DataTransformerHandlerHelper.doFinally(dcx);
        }
        // null for a blank script; otherwise the value Rhino returns for the script's last
        // statement.
        return result;
    }

    /**
     * 编译JavaScript
     * @param source 解析的js脚本
     * @param sourceName 脚本文件的路径位置
     * @param lineno 执行片段所在的文件行数
     * @param securityDomain 权限触发器
     * @return 具体的执行结果
     */
    private Object compileScript(String source, String sourceName, int lineno, Object securityDomain) {
        if(isDebug){
            return cx.evaluateString(scope, source, sourceName, lineno, securityDomain);
        }else{
            Script script = null;
            ScriptCache cache = ScriptCache.getInstanse();
            // The cache is keyed by sourceName alone and a hit is used only when its stored text
            // equals the current source. Two transformers with url a.js but different text
            // therefore keep recompiling and replacing each other's entry.
            ScriptElement element = cache.getElement(sourceName);
            if (null != element && source.equals(element.getJavaScript())) {
                script = element.getScript();
            } else {
                script = cx.compileString(source, sourceName, lineno, securityDomain);
                cache.addElement(sourceName, new ScriptElement(sourceName, source, script));
            }
            return script.exec(cx, scope);
        }
    }

    /**
     * 获取输入变量定义
     * @param inputObject 输入变量
     */
    private void getInputObject(Map<String, Object> inputObject) {
        if (null != inputObject) {
            // The input map becomes the single global named context; with a null map no such
            // global is defined.
            scope.put("context", scope, Context.javaToJS(inputObject, scope));
        }
    }

    /*
     * 将所有IServiceInvoke实现类提供的Mapper对象放入scope中
     */
    private void getInnerObject() {
        List<Map<String, Object>> list = getServiceLoaderList();
        if (null != list && list.size() > 0) {
            for (Map<String, Object> innerMap : list) {
                Iterator<String> it = innerMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    //scope底层调用的put来放入对象到scope类
                    scope.put(key, scope, Context.javaToJS(innerMap.get(key), scope));
                }
            }
        }
    }

    /**
     * 由Provider Api定位所有IServiceInvoke实现类
     *@return Mappper的集合
     */
    private List<Map<String, Object>> getServiceLoaderList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Providers are looked up through the class loader that loaded DataTransformer, and a new
        // ServiceLoader instantiates them again on each run.
        ServiceLoader<IServiceInvoke> loader = ServiceLoader.load(IServiceInvoke.class, DataTransformer.class.getClassLoader());
        Iterator<IServiceInvoke> iterator = loader.iterator();
        while (iterator.hasNext()) {
            IServiceInvoke provider = iterator.next();
            // Providers whose mapper is null or empty are skipped; getMapper is called up to three
            // times, and the map added is the one from the last call.
            if (null != provider.getMapper() && provider.getMapper().size() > 0) {
                list.add(provider.getMapper());
            }
        }
        return list;
    }

    /**
     * 暂不支持，始终返回null
     * @return null
     */
    public Map<String, Object> getScope() {
        return null;
    }

    /**
     * 将JS调用的类型放入scope中
     * @param map 名称到对象的映射
     */
    public void addTypeMapping(Map<String, Object> map) {
        // A null map throws NullPointerException at keySet; each value is wrapped with
        // Context.javaToJS against this scope.
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            scope.put(key, scope, Context.javaToJS(map.get(key), scope));
        }
    }

}
