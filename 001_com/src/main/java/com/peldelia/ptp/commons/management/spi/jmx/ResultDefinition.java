package com.peldelia.ptp.commons.management.spi.jmx;

import java.io.Serializable;

/**
 * The outcome of a {@link MethodDefinition} as it travels back to the client: the result or the
 * exception the call threw.
 */
public class ResultDefinition implements Serializable {

    private static final long serialVersionUID = 2458279377402467541L;

    private Object result;
    private Throwable exception;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
