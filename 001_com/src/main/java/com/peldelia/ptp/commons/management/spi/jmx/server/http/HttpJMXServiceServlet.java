package com.peldelia.ptp.commons.management.spi.jmx.server.http;

import com.peldelia.ptp.commons.management.spi.jmx.MethodDefinition;
import com.peldelia.ptp.commons.management.spi.jmx.ResultDefinition;
import com.peldelia.ptp.commons.management.spi.jmx.server.ServerJMXServiceSkeleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves JMX over HTTP: each POST carries a serialized {@link MethodDefinition}, which
 * {@link ServerJMXServiceSkeleton} runs against the connector server (MBeanServerConnector with
 * protocol http) bound at this servlet's URL; the response carries the serialized
 * {@link ResultDefinition} with the result or the exception.
 */
public class HttpJMXServiceServlet extends HttpServlet {

    private static final long serialVersionUID = -3213196395744546211L;

    private final ServerJMXServiceSkeleton skeleton = new ServerJMXServiceSkeleton("http");

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        ResultDefinition resultDef = new ResultDefinition();
        try {
            MethodDefinition methodDef = (MethodDefinition) new ObjectInputStream(request.getInputStream())
                .readObject();
            skeleton.service(request.getRequestURL().toString(), methodDef, resultDef);
        } catch (Exception e) {
            resultDef.setException(e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(bytes, resultDef);
        } catch (IOException e) {
            // The result or the exception cannot be serialized: the client gets why.
            resultDef = new ResultDefinition();
            resultDef.setException(e);
            bytes.reset();
            write(bytes, resultDef);
        }
        response.setContentType("application/octet-stream");
        response.setContentLength(bytes.size());
        bytes.writeTo(response.getOutputStream());
    }

    private static void write(ByteArrayOutputStream bytes, ResultDefinition resultDef) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(resultDef);
        out.close();
    }
}
