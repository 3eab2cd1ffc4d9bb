/*
 * Marker that extends IInterceptor and adds no members, only a distinct type.
 */
package com.allavan.common.interceptor;

public interface IOutInterceptor extends IInterceptor {

}
