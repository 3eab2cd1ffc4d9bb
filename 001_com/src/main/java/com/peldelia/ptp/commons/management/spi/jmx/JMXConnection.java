package com.peldelia.ptp.commons.management.spi.jmx;

import java.io.IOException;

import javax.management.MBeanServerConnection;

public interface JMXConnection extends MBeanServerConnection {
	 
    /**
     * break the Connection.
     * @throws IOException if an error occurs when closing the connection.
     */
    public void close() throws IOException;

    /**
     * Establish connection with remote server
     * 
     * @return
     * @throws IOException
     * @throws SecurityException
     */
    public String connect(Object credentials) throws IOException, SecurityException;
    
}
