package com.peldelia.components.scriptengine;

import com.peldelia.components.scriptengine.model.DataContext;

import org.mozilla.javascript.Scriptable;

/** 
 * 该接口声明的方法会在在进入javascript方法、出方法、抛出异常、行号变动和执行到debugger语句的时候被调用.<br>
 */
public interface IDataTransformerDebugHandler {

    /**
     * 执行到javascript方法时被调用
     * @param dcx 上下文定义
     * @param scope 引擎全局对象
     * @param thisObj 当前this对象
     * @param args 执行参数
     */
    void onEnter(DataContext dcx, Scriptable scope, Scriptable thisObj, Object[] args);

    
    /**
     * 当行号变动的时候被调用
     * @param dcx 上下文定义
     * @param lineNumber 当前行号
     */
    void onLineChange(DataContext dcx, int lineNumber);
   
    /**
     * 在执行过程中抛出异常时候调用.<br>
     * @param dcx 上下文定义
     * @param ex 异常对象
     */
    void onExceptionThrown(DataContext dcx, Throwable ex);

    /**
     * 执行到javascript方法返回时被调用.<br>
     * @param dcx 上下文定义
     * @param byThrow 是否该方法执行抛出异常
     * @param resultOrException 执行后返回的对象或异常
     */
    void onExit(DataContext dcx, boolean byThrow, Object resultOrException);

    /**
     * 执行javascript语句块中debugger语句的时候被调用.<br>
     * @param dcx 上下文定义
     */
    void onDebuggerStatement(DataContext dcx);

}
