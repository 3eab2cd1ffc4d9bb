/*
 * Verifies DSA signatures against a public key that the constructor reads once from the class
 * path. The resource text is decoded with the MIME Base64 decoder, so line breaks in the key file
 * are tolerated, and turned into a PublicKey. verifySign then answers false, rather than throwing,
 * for every failure: no key, bad Base64, a wrong signature or any other exception.
 */
package com.peldelia.infra.security.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * DSA数字签名的验证。
 * <p>
 * 公钥取自类路径（当前线程的上下文ClassLoader）上的资源{@link #PUBLIC_KEY_RESOURCE}，内容为X.509编码公钥的Base64文本；
 * 签名为对原文UTF-8字节做SHA256withDSA签名的Base64文本。没有公钥时任何签名都不能通过验证。
 */
public class Dsa {

	/** 公钥资源的名称 */
	public static final String PUBLIC_KEY_RESOURCE = "META-INF/dsa_public.key"; //$NON-NLS-1$

	/**
	 * Both signer and verifier must use this algorithm; a signature over another digest does not
	 * verify.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA256withDSA"; //$NON-NLS-1$

	// 没有配置公钥时为null
	private PublicKey publicKey;

	/**
	 * An absent resource leaves publicKey null so verifySign always answers false; a present but
	 * unreadable or malformed key aborts construction with IllegalStateException instead.
	 */
	public Dsa() {
		URL url = Thread.currentThread().getContextClassLoader().getResource(PUBLIC_KEY_RESOURCE);
		if (url != null) {
			try {
				InputStream in = url.openStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// Copies until read signals end of stream with -1.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					byte[] encoded = Base64.getMimeDecoder().decode(out.toByteArray());
					publicKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(encoded)); //$NON-NLS-1$
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read the public key " + url, e);
			}
		}
	}

	/**
	 * 验证数字签名
	 * @param original 原文
	 * @param signature Base64编码的签名
	 * @return 签名与原文和公钥相符时为true
	 */
	public boolean verifySign(String original, String signature) {
		// No key configured: every signature is rejected.
		if (publicKey == null) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(publicKey);
			// The text is signed as UTF-8 bytes, so the signer must encode the same text the same
			// way.
			verifier.update(original.getBytes("UTF-8")); //$NON-NLS-1$
			return verifier.verify(Base64.getMimeDecoder().decode(signature));
		} catch (Exception e) {
			// a malformed signature is a signature that does not verify
			return false;
		}
	}
}
