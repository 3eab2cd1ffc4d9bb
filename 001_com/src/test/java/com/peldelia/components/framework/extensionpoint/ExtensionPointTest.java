/*
 * Drives IExtensionPointConfigManager.loadExtensionPoint, whose three arrays add, modify and
 * remove plugin XML sources given as Files or URLs, and checks the registry after each call.
 * Points and extensions are looked up by a dot before their simple id. The class-path variant
 * loads by resource name and is removed by that resource's URL.
 */
package com.peldelia.components.framework.extensionpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionPointTest {

	private static final IExtensionPointConfigManager MANAGER = IExtensionPointConfigManager.INSTANCE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileAddModifyRemove() throws Exception {
		// The item has text, two child elements and one other, so getChildren() gives 3 and
		// getChildren("child") gives 2; its attributes are name and kind.
		File file = write("plugin.xml", "<plugin><extension-point id=\"filePoint\" name=\"File point\" schema=\"schema/p.exsd\"/>"
				+ "<extension point=\"filePoint\" id=\"ext1\"><item name=\"a\" kind=\"x\">text<child key=\"k1\"/><child key=\"k2\"/><other/></item>"
				+ "</extension></plugin>");
		MANAGER.loadExtensionPoint(new File[] { file }, null, null);

		IExtensionPoint point = registry().getExtensionPoint(".filePoint");
		assertEquals("filePoint", point.getSimpleIdentifier());
		assertEquals("schema/p.exsd", point.getSchemaReference());
		IExtension extension = point.getExtension(".ext1");
		assertEquals("ext1", extension.getSimpleIdentifier());
		assertEquals("filePoint", extension.getExtensionPointSimpleIdentifier());
		IConfigurationElement item = extension.getConfigurationElements()[0];
		assertEquals("item", item.getName());
		assertEquals("x", item.getAttribute("kind"));
		assertEquals(2, item.getAttributeNames().length);
		assertEquals("text", item.getValue());
		assertEquals(3, item.getChildren().length);
		IConfigurationElement[] children = item.getChildren("child");
		assertEquals("k2", children[1].getAttribute("key"));
		assertEquals("item", ((IConfigurationElement) children[0].getParent()).getName());
		assertEquals("ext1", ((IExtension) item.getParent()).getSimpleIdentifier());
		assertEquals("ext1", children[0].getDeclaringExtension().getSimpleIdentifier());
		// One extension with one top-level item gives the point a single configuration element.
		assertEquals(1, point.getConfigurationElements().length);

		write("plugin.xml", "<plugin><extension-point id=\"filePoint\"/>"
				+ "<extension point=\"filePoint\" id=\"ext2\"><item name=\"b\"/></extension></plugin>");
		// The same file, rewritten, goes in as modified: ext1 is gone and ext2 alone remains.
		MANAGER.loadExtensionPoint(null, new File[] { file }, null);
		point = registry().getExtensionPoint(".filePoint");
		assertEquals(1, point.getExtensions().length);
		assertEquals("b", point.getConfigurationElements()[0].getAttribute("name"));
		assertNull(point.getExtension(".ext1"));

		MANAGER.loadExtensionPoint(null, null, new File[] { file });
		// Removing the only file that declares the point removes the point.
		assertNull(registry().getExtensionPoint(".filePoint"));
	}

	/**
	 * Extensions of one file join the point another file declares, and leave with their file.
	 */
	@Test
	public void urlsAcrossFiles() throws Exception {
		URL point = write("point.xml", "<plugin><extension-point id=\"urlPoint\"/></plugin>").toURI().toURL();
		URL ext = write("ext.xml", "<plugin><extension point=\".urlPoint\" id=\"urlExt\"><item/></extension></plugin>").toURI().toURL();
		URL broken = write("broken.xml", "<plugin><extension").toURI().toURL();
		// The truncated broken.xml comes first, yet the other two still load, and the extension
		// joins the point declared in the other file.
		MANAGER.loadExtensionPoint(new URL[] { broken, point, ext }, null, null);
		assertEquals(1, registry().getExtensionPoint(".urlPoint").getExtensions().length);

		MANAGER.loadExtensionPoint(null, null, new URL[] { ext });
		// Removing ext.xml leaves the point empty; only removing point.xml drops the point.
		assertEquals(0, registry().getExtensionPoint(".urlPoint").getExtensions().length);
		MANAGER.loadExtensionPoint(null, null, new URL[] { point });
		assertNull(registry().getExtensionPoint(".urlPoint"));
	}

	@Test
	public void classPathName() {
		MANAGER.loadExtensionPoint("extensionpoint/test-plugin.xml");
		try {
			IExtensionPoint point = registry().getExtensionPoint(".cpPoint");
			assertNotNull(point);
			assertEquals("fromClassPath", point.getConfigurationElements()[0].getAttribute("name"));
			assertArrayEquals(new String[] { "name" }, point.getConfigurationElements()[0].getAttributeNames());
		} finally {
			// Removed in finally through the URL of the same resource, so a failed assertion does
			// not leave the point registered.
			MANAGER.loadExtensionPoint(null, null,
					new URL[] { ExtensionPointTest.class.getClassLoader().getResource("extensionpoint/test-plugin.xml") });
		}
		assertNull(registry().getExtensionPoint(".cpPoint"));
	}

	private static IExtensionRegistry registry() {
		return IExtensionRegistryFactory.INSTANCE.getExtensionRegistry();
	}

	/**
	 * Files.write truncates an existing file, which the modify step of the first test relies on.
	 */
	private File write(String name, String content) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(Charset.forName("UTF-8")));
		return file;
	}
}
