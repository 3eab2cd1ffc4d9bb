/*
 * Creates client connectors for JMX service URLs of the http protocol. JMXConnectorFactory finds
 * this class by the protocol's provider package and asks it for a connector, which is returned
 * unconnected; the caller still has to connect it.
 */
package com.peldelia.ptp.commons.management.spi.jmx.provider.http;

import com.peldelia.ptp.commons.management.spi.jmx.client.http.HttpJMXConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

/**
 * The client side of the http protocol. JMXConnectorFactory finds it in the provider package
 * {@link ServerProvider#getJmxProviderPackage()} (jmx.remote.protocol.provider.pkgs).
 */
public class ClientProvider implements JMXConnectorProvider {
    /**
     * A public no-argument constructor is needed because JMXConnectorFactory instantiates
     * providers reflectively.
     */
    public ClientProvider() {
        super();
    }

    public JMXConnector newJMXConnector(JMXServiceURL url, Map environment) throws IOException {
        String protocol = url.getProtocol();
        // Any other protocol is refused with MalformedURLException.
        if ("http".equals(protocol) == false) {
            throw new MalformedURLException("Wrong protocol " + protocol + " for provider " + this);
        }
        // The environment map is not consulted here.
        return new HttpJMXConnector(url);
    }

}
