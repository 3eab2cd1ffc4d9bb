package com.peldelia.components.scriptengine.cache;

import org.mozilla.javascript.Script;

/**
 * 缓存的已编译脚本：名称、源码以及编译结果.<br>
 */
public class ScriptElement {

    /**脚本名称（脚本位置）*/
    private final String name;

    /**脚本源码*/
    private final String javaScript;

    /**编译后的脚本*/
    private final Script script;

    /**
     * 构造函数.<br>
     * @param name 脚本名称
     * @param javaScript 脚本源码
     * @param script 编译后的脚本
     */
    public ScriptElement(String name, String javaScript, Script script) {
        this.name = name;
        this.javaScript = javaScript;
        this.script = script;
    }

    /**
     * @return 脚本名称
     */
    public String getName() {
        return name;
    }

    /**
     * @return 脚本源码
     */
    public String getJavaScript() {
        return javaScript;
    }

    /**
     * @return 编译后的脚本
     */
    public Script getScript() {
        return script;
    }
}
