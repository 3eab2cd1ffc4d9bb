/*
 * JMX connector server provider that only accepts the "http" protocol and hands such URLs to a
 * DefaultJMXConnectorServer.
 */
package com.peldelia.ptp.commons.management.spi.jmx.provider.http;

import com.peldelia.ptp.commons.management.spi.jmx.server.DefaultJMXConnectorServer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerProvider;
import javax.management.remote.JMXServiceURL;

public class ServerProvider implements JMXConnectorServerProvider {
    public ServerProvider() {
        super();
    }

    public JMXConnectorServer newJMXConnectorServer(JMXServiceURL url,
            Map environment
            , MBeanServer server)
            throws IOException {
        String protocol = url.getProtocol();
        // The match is exact, so "https" or "HTTP" is rejected here.
        if ("http".equals(protocol) == false) {
            throw new MalformedURLException("Wrong protocol " + protocol + " for provider " + this);
        }
        return new DefaultJMXConnectorServer(url, environment, server);
    }

    /**
     * Returns the parent of this class's package, e.g.
     * "com.peldelia.ptp.commons.management.spi.jmx.provider.http" gives
     * "com.peldelia.ptp.commons.management.spi.jmx.provider". The standard JMX remote lookup adds
     * the protocol and ".ServerProvider" to such a package prefix, which leads back to this class.
     */
    public static String getJmxProviderPackage() {
        String protocolPackage = ServerProvider.class.getPackage().getName();
        int index = protocolPackage.lastIndexOf('.');
        return protocolPackage.substring(0, index);
    }

}
