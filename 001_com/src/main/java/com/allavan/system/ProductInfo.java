/*
 * Serializable holder for product information with no fields of its own.
 */
package com.allavan.system;

import java.io.Serializable;

/**
 * 产品信息，由{@link ServerContext#getProductInfo()}提供。
 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = -3170581658364011734L;
}
