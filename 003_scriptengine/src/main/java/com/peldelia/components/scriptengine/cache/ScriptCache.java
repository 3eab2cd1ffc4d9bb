package com.peldelia.components.scriptengine.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 已编译脚本的缓存，按脚本名称存放.<br>
 */
public final class ScriptCache {

    /**唯一实例*/
    private static final ScriptCache INSTANCE = new ScriptCache();

    /**名称到已编译脚本的映射（名称可以为null）*/
    private final Map<String, ScriptElement> elements = Collections.synchronizedMap(new HashMap<String, ScriptElement>());

    private ScriptCache() {
    }

    /**
     * 获取缓存实例.<br>
     * @return 缓存实例
     */
    public static ScriptCache getInstanse() {
        return INSTANCE;
    }

    /**
     * 按名称获取缓存的脚本.<br>
     * @param name 脚本名称
     * @return 缓存的脚本，没有时为null
     */
    public ScriptElement getElement(String name) {
        return elements.get(name);
    }

    /**
     * 放入缓存，替换同名的旧脚本.<br>
     * @param name 脚本名称
     * @param element 已编译脚本
     */
    public void addElement(String name, ScriptElement element) {
        elements.put(name, element);
    }
}
