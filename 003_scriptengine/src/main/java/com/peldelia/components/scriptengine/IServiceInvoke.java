package com.peldelia.components.scriptengine;

import java.util.Map;

/** 
 * 引导其他插件服务加载数据转换中间层的Mapper类的接口.<br>
 */
public interface IServiceInvoke {

    /**
     * 声明需要加载的数据转换中间层的Mapper类.<br>
     * @return Map<String, Object> 包含key:mapper，value:Object的map对象
     */
    Map<String, Object> getMapper();
}
