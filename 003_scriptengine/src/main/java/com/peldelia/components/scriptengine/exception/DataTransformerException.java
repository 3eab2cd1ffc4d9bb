package com.peldelia.components.scriptengine.exception;

/**
 * 数据转换过程中的异常，带有错误码.<br>
 */
public class DataTransformerException extends Exception {

    /**版本控制*/
    private static final long serialVersionUID = 1L;

    /**错误码，例如DATA_TRANSFORMER_90001*/
    private final String code;

    /**
     * 构造函数.<br>
     * @param code 错误码
     * @param message 错误信息
     */
    public DataTransformerException(String code, String message) {
        this(code, message, null);
    }

    /**
     * 构造函数.<br>
     * @param code 错误码
     * @param message 错误信息
     * @param cause 原始异常
     */
    public DataTransformerException(String code, String message, Throwable cause) {
        super(code + ": " + message, cause);
        this.code = code;
    }

    /**
     * 获取错误码.<br>
     * @return 错误码
     */
    public String getCode() {
        return code;
    }
}
