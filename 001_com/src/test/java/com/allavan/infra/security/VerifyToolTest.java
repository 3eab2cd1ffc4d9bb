/*
 * Checks VerifyTool's signature verification against a key pair generated at run time. The public
 * key is written as MIME Base64 under the resource path named by Dsa.PUBLIC_KEY_RESOURCE, inside a
 * temporary folder. That folder is on the context class loader only while the tool is constructed.
 * The test then signs a text with the private key and expects true only for the unchanged text and
 * unchanged signature.
 */
package com.allavan.infra.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.infra.security.impl.Dsa;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void verifiesOnlyUnchangedSignaturesOfTheConfiguredKey() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("DSA").generateKeyPair();
		File key = new File(folder.getRoot(), Dsa.PUBLIC_KEY_RESOURCE);
		key.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(key);
		out.write(Base64.getMimeEncoder().encode(keys.getPublic().getEncoded()));
		out.close();
		Signature signer = Signature.getInstance("SHA256withDSA");
		signer.initSign(keys.getPrivate());
		signer.update("licence: 2 cpus".getBytes("UTF-8"));
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		char[] chars = signature.toCharArray();
		// Changes one character of the Base64 signature; the ternary guarantees a different
		// character even if it was already 'A'.
		chars[10] = chars[10] == 'A' ? 'B' : 'A';
		String tampered = new String(chars);

		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		VerifyTool tool;
		thread.setContextClassLoader(new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, context));
		try {
			tool = new VerifyTool();
		} finally {
			// Restored in finally, so the thread's original loader is back even if construction
			// throws.
			thread.setContextClassLoader(context);
		}
		assertTrue(tool.verify("licence: 2 cpus", signature));
		assertFalse(tool.verify("licence: 4 cpus", signature));
		assertFalse(tool.verify("licence: 2 cpus", tampered));
		// Text that is not a valid signature gives false rather than an exception.
		assertFalse(tool.verify("licence: 2 cpus", "not a signature"));
		// no key on the class path
		assertFalse(new VerifyTool().verify("licence: 2 cpus", signature));
	}
}
