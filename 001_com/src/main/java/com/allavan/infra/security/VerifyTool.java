/*
 * Verifies a signature over a string by delegating to its own Dsa instance.
 */
package com.allavan.infra.security;

import com.allavan.infra.security.base.AbstractCryptoTool;
import com.peldelia.infra.security.impl.Dsa;

public class VerifyTool extends AbstractCryptoTool {

	// 数字签名算法实现的对象
	private Dsa	signature	= new Dsa();

	/**
	 * 定义使用何种数字签名算法,这里只接受DSA算法
	 * @return true表示接受的算法是正确的，false表示输入了不可识别的算法
	 */
	@Override
	public boolean setAlgorithm(String algorithmName) {
		
		// The match is case-insensitive, so "dsa" returns true; nothing is stored, so verify
		// always uses Dsa.
		if (algorithmName.equalsIgnoreCase("DSA")) {
			return true;
		}
		return false;
	}

	/** 验证数字签名 */
	public boolean verify(String originalInfo, String expectedSignInfo) {
		return signature.verifySign(originalInfo, expectedSignInfo);
	}
}
