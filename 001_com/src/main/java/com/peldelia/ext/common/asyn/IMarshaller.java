package com.peldelia.ext.common.asyn;

/**
 * <p>做序列化，不同的请求对象需要单独实现该接口或者采用泛型。
 * <p>
 */
public interface IMarshaller<D,T> {
	/**
	 * 序列化一个数据对象D
	 * @param obj
	 * @return 序列化后的对象
	 * @throws Exception
	 */
	public T marshal(D obj)
		throws Exception;
	/**
	 * 反序列化一个数据对象T
	 * @param obj
	 * @return 原始请求对象
	 * @throws Exception
	 */
	public D unmarshal(T obj)
		throws Exception;
}
