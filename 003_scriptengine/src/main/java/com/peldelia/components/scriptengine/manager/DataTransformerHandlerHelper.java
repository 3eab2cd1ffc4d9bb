/*
 * Builds the DataContext for one script run and passes each stage of that run to every
 * IDataTransformerHandler found through ServiceLoader, in loading order. Handlers are loaded once,
 * in the static block, into a list that all callers share. The class cannot be instantiated and
 * offers only static methods.
 */
package com.peldelia.components.scriptengine.manager;

import com.peldelia.components.scriptengine.IDataTransformerHandler;
import com.peldelia.components.scriptengine.model.DataContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.mozilla.javascript.Context;

/**
 * 构造执行上下文定义，并回调所有通过META-INF/services注册的IDataTransformerHandler.<br>
 */
public final class DataTransformerHandlerHelper {

    /**注册的handler，按注册顺序*/
    private static final List<IDataTransformerHandler> HANDLERS = new ArrayList<IDataTransformerHandler>();

    static {
        // Loading with this class's loader and copying into a list makes provider lookup happen
        // once, at class initialization.
        for (IDataTransformerHandler handler : ServiceLoader.load(IDataTransformerHandler.class,
                DataTransformerHandlerHelper.class.getClassLoader())) {
            HANDLERS.add(handler);
        }
    }

    private DataTransformerHandlerHelper() {
    }

    /**
     * 构造执行粒度的上下文定义.<br>
     * @param cx rhino的js执行上下文
     * @param url js脚本的位置
     * @param javaScript js脚本
     * @param inputObject 输入参数
     * @return 上下文定义
     */
    public static DataContext createDataContext(Context cx, String url, String javaScript, Map<String, Object> inputObject) {
        // Only wraps its arguments; no handler is called here, and beforeInstanseContext is the
        // separate call that reports the new context.
        return new DataContext(cx, url, javaScript, inputObject);
    }

    /**
     * 构造执行粒度定义数据时的回调.<br>
     * @param dcx 上下文定义
     */
    public static void beforeInstanseContext(DataContext dcx) {
        // A handler that throws ends the loop, so handlers after it in loading order are not
        // called for this stage; the same holds for every stage below.
        for (IDataTransformerHandler handler : HANDLERS) {
            handler.beforeInstanseContext(dcx);
        }
    }

    /**
     * 脚本执行前的回调.<br>
     * @param dcx 上下文定义
     */
    public static void beforeExecute(DataContext dcx) {
        for (IDataTransformerHandler handler : HANDLERS) {
            handler.beforeExecute(dcx);
        }
    }

    /**
     * 脚本执行成功之后的回调.<br>
     * @param dcx 上下文定义
     */
    public static void afterExecute(DataContext dcx) {
        for (IDataTransformerHandler handler : HANDLERS) {
            handler.afterExecute(dcx);
        }
    }

    /**
     * 最终的回调，无论执行是否成功.<br>
     * @param dcx 上下文定义
     */
    public static void doFinally(DataContext dcx) {
        for (IDataTransformerHandler handler : HANDLERS) {
            handler.doFinally(dcx);
        }
    }
}
