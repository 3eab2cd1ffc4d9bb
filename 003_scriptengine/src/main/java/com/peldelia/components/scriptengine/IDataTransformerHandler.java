package com.peldelia.components.scriptengine;

import com.peldelia.components.scriptengine.model.DataContext;

/**
 * 用于自定义handler对象，需要实现该接口.<br>
 */
public interface IDataTransformerHandler {
    /**
     * 构造执行粒度定义数据时的回调，beforeInstanseContext.<br>
     * @param dcx 上下文定义
     */
    void beforeInstanseContext(DataContext dcx);

    /**
     * 脚本执行前的handler，beforeExecute.<br>
     * @param dcx 上下文定义
     */
    void beforeExecute(DataContext dcx);

    /**
     * 执行完成之后的handler，afterExecute.<br>
     * @param dcx 上下文定义
     */
    void afterExecute(DataContext dcx);

    /**
     * 最终的handler，无论执行是否成功都会被调用.<br>
     * @param dcx 上下文定义
     */
    void doFinally(DataContext dcx);
}
