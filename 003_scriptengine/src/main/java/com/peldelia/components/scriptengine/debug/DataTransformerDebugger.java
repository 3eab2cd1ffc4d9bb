/*
 * Bridges Rhino's debugger interface to debug handlers found through ServiceLoader, passing each
 * frame event on together with the DataContext of the run. The handler list is filled once, when
 * the class loads, using this class's loader, and all instances share it. Each script or function
 * frame gets a new inner Frame that loops over the list in loading order. The Rhino Context of
 * each event is replaced by the stored DataContext, and compilation events are not passed on.
 */
package com.peldelia.components.scriptengine.debug;

import com.peldelia.components.scriptengine.IDataTransformerDebugHandler;
import com.peldelia.components.scriptengine.model.DataContext;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * rhino调试器，把脚本和函数的每一帧事件转给所有通过META-INF/services注册的IDataTransformerDebugHandler.<br>
 */
public class DataTransformerDebugger implements Debugger {

    /**注册的调试handler，按注册顺序*/
    private static final List<IDataTransformerDebugHandler> HANDLERS = new ArrayList<IDataTransformerDebugHandler>();

    static {
        // Copying the lazy ServiceLoader iteration into a list means providers are loaded only
        // once, and an error while loading one surfaces during class initialization.
        for (IDataTransformerDebugHandler handler : ServiceLoader.load(IDataTransformerDebugHandler.class,
                DataTransformerDebugger.class.getClassLoader())) {
            HANDLERS.add(handler);
        }
    }

    /**执行上下文定义*/
    private final DataContext dcx;

    /**
     * 构造函数.<br>
     * @param dcx 执行上下文定义
     */
    public DataTransformerDebugger(DataContext dcx) {
        this.dcx = dcx;
    }

    /**
     * 编译完成时rhino的回调；handler只关心执行帧，这里不做处理.<br>
     */
    @Override
    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source) {
        // IDataTransformerDebugHandler has no compilation callback.
    }

    /**
     * 每个脚本和函数执行时使用的调试帧.<br>
     */
    @Override
    public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript) {
        // Frame holds no state of its own; it reads the shared handler list and this debugger's
        // dcx, so a new one per call is cheap.
        return new Frame();
    }

    /**
     * 把帧事件转给所有调试handler.<br>
     */
    private class Frame implements DebugFrame {

        /**
         * Each callback visits handlers in loading order; an exception thrown by one handler ends
         * the loop, so later handlers miss that event.
         */
        @Override
        public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
            for (IDataTransformerDebugHandler handler : HANDLERS) {
                handler.onEnter(dcx, activation, thisObj, args);
            }
        }

        @Override
        public void onLineChange(Context cx, int lineNumber) {
            for (IDataTransformerDebugHandler handler : HANDLERS) {
                handler.onLineChange(dcx, lineNumber);
            }
        }

        @Override
        public void onExceptionThrown(Context cx, Throwable ex) {
            for (IDataTransformerDebugHandler handler : HANDLERS) {
                handler.onExceptionThrown(dcx, ex);
            }
        }

        @Override
        public void onExit(Context cx, boolean byThrow, Object resultOrException) {
            for (IDataTransformerDebugHandler handler : HANDLERS) {
                handler.onExit(dcx, byThrow, resultOrException);
            }
        }

        @Override
        public void onDebuggerStatement(Context cx) {
            for (IDataTransformerDebugHandler handler : HANDLERS) {
                handler.onDebuggerStatement(dcx);
            }
        }
    }
}
