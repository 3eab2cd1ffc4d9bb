package com.peldelia.components.framework.extensionpoint.impl.registry;

import com.peldelia.components.framework.extensionpoint.IConfigurationElement;
import com.peldelia.components.framework.extensionpoint.IExtension;
import com.peldelia.components.framework.extensionpoint.IExtensionPoint;
import com.peldelia.components.framework.extensionpoint.IExtensionRegistry;
import com.peldelia.components.framework.extensionpoint.internal.IContributor;

import java.io.InputStream;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IDynamicExtensionRegistry;

/**
 * Extension registry over Eclipse's (org.eclipse.equinox.registry, without OSGi). Plug-in XML
 * contributions are added and removed by contributor id; an extension point declared with id
 * "x" by a contributor named "" is found as ".x".
 */
public class ExtensionRegistry implements IExtensionRegistry {

	private final org.eclipse.core.runtime.IExtensionRegistry registry;

	private final Object masterToken;

	/**
	 * @param strategy the strategy, null for one without cache
	 * @param masterToken token that allows adding persistent contributions and removing them
	 * @param userToken token that allows adding non-persistent contributions
	 */
	public ExtensionRegistry(RegistryStrategy strategy, Object masterToken, Object userToken) {
		this.registry = RegistryFactory.createRegistry(strategy, masterToken, userToken);
		this.masterToken = masterToken;
	}

	public IExtensionPoint getExtensionPoint(String extensionPointId) {
		return wrap(registry.getExtensionPoint(extensionPointId));
	}

	public IExtensionPoint[] getExtensionPoints() {
		org.eclipse.core.runtime.IExtensionPoint[] points = registry.getExtensionPoints();
		IExtensionPoint[] result = new IExtensionPoint[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = wrap(points[i]);
		}
		return result;
	}

	/**
	 * Adds the extension points and extensions of a plug-in XML stream, which is closed afterwards.
	 * @param is the plug-in XML
	 * @param contributor its contributor
	 * @param persist whether the contribution is kept in the cache
	 * @param contributionName name for messages
	 * @param translationBundle bundle for %keys, or null
	 * @param token the master token (persist) or the user token
	 * @return whether the contribution was added without errors
	 */
	public boolean addContribution(InputStream is, IContributor contributor, boolean persist, String contributionName,
			ResourceBundle translationBundle, Object token) {
		org.eclipse.core.runtime.spi.RegistryContributor eclipseContributor = contributor instanceof RegistryContributor
				? ((RegistryContributor) contributor).toEclipse()
				: new org.eclipse.core.runtime.spi.RegistryContributor(contributor.getName(), contributor.getName(), null, null);
		return registry.addContribution(is, eclipseContributor, persist, contributionName, translationBundle, token);
	}

	/**
	 * Removes everything the contributor with this id added.
	 * @param contributorId the contributor id
	 */
	public void remove(String contributorId) {
		((IDynamicExtensionRegistry) registry).removeContributor(
				new org.eclipse.core.runtime.spi.RegistryContributor(contributorId, contributorId, null, null), masterToken);
	}

	static IExtensionPoint wrap(org.eclipse.core.runtime.IExtensionPoint point) {
		return point == null ? null : new ExtensionPoint(point);
	}

	static IExtension wrap(org.eclipse.core.runtime.IExtension extension) {
		return extension == null ? null : new Extension(extension);
	}

	static IExtension[] wrap(org.eclipse.core.runtime.IExtension[] extensions) {
		IExtension[] result = new IExtension[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			result[i] = wrap(extensions[i]);
		}
		return result;
	}

	static IConfigurationElement[] wrap(org.eclipse.core.runtime.IConfigurationElement[] elements) {
		IConfigurationElement[] result = new IConfigurationElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = new ConfigurationElement(elements[i]);
		}
		return result;
	}

	/** The simple id is the part after the last dot of a unique id. */
	static String simpleId(String uniqueId) {
		return uniqueId == null ? null : uniqueId.substring(uniqueId.lastIndexOf('.') + 1);
	}

	private static class ExtensionPoint implements IExtensionPoint {
		private final org.eclipse.core.runtime.IExtensionPoint point;

		ExtensionPoint(org.eclipse.core.runtime.IExtensionPoint point) {
			this.point = point;
		}

		public IConfigurationElement[] getConfigurationElements() {
			return wrap(point.getConfigurationElements());
		}

		public IExtension getExtension(String extensionId) {
			return wrap(point.getExtension(extensionId));
		}

		public IExtension[] getExtensions() {
			return wrap(point.getExtensions());
		}

		public String getSchemaReference() {
			return point.getSchemaReference();
		}

		public String getSimpleIdentifier() {
			return point.getSimpleIdentifier();
		}
	}

	private static class Extension implements IExtension {
		private final org.eclipse.core.runtime.IExtension extension;

		Extension(org.eclipse.core.runtime.IExtension extension) {
			this.extension = extension;
		}

		public IConfigurationElement[] getConfigurationElements() {
			return wrap(extension.getConfigurationElements());
		}

		public String getExtensionPointSimpleIdentifier() {
			return simpleId(extension.getExtensionPointUniqueIdentifier());
		}

		public String getSimpleIdentifier() {
			return extension.getSimpleIdentifier();
		}
	}

	private static class ConfigurationElement implements IConfigurationElement {
		private final org.eclipse.core.runtime.IConfigurationElement element;

		ConfigurationElement(org.eclipse.core.runtime.IConfigurationElement element) {
			this.element = element;
		}

		public String getAttribute(String propertyName) {
			return element.getAttribute(propertyName);
		}

		public String[] getAttributeNames() {
			return element.getAttributeNames();
		}

		public IConfigurationElement[] getChildren() {
			return wrap(element.getChildren());
		}

		public IConfigurationElement[] getChildren(String name) {
			return wrap(element.getChildren(name));
		}

		public IExtension getDeclaringExtension() {
			return wrap(element.getDeclaringExtension());
		}

		public String getName() {
			return element.getName();
		}

		/**
		 * The parent element, or the declaring extension for a top-level element.
		 */
		public Object getParent() {
			Object parent = element.getParent();
			if (parent instanceof org.eclipse.core.runtime.IConfigurationElement) {
				return new ConfigurationElement((org.eclipse.core.runtime.IConfigurationElement) parent);
			}
			return wrap((org.eclipse.core.runtime.IExtension) parent);
		}

		public String getValue() {
			return element.getValue();
		}
	}
}
