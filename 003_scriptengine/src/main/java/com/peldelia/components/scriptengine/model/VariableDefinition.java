package com.peldelia.components.scriptengine.model;

/**
 * 输出变量定义：变量名、类型（如primitive:int、java:java.lang.String、java:com.x.Bean）以及是否为数组.<br>
 */
public class VariableDefinition {

    /**变量名*/
    private String name;

    /**变量类型*/
    private String type;

    /**是否为数组*/
    private boolean array;

    /**
     * 获取变量名.<br>
     * @return 变量名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置变量名.<br>
     * @param name 变量名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取变量类型.<br>
     * @return 变量类型，例如primitive:int
     */
    public String getType() {
        return type;
    }

    /**
     * 设置变量类型.<br>
     * @param type 变量类型，例如java:java.lang.Integer
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 是否为数组.<br>
     * @return true表示数组
     */
    public boolean isArray() {
        return array;
    }

    /**
     * 设置是否为数组.<br>
     * @param array true表示数组
     */
    public void setArray(boolean array) {
        this.array = array;
    }
}
