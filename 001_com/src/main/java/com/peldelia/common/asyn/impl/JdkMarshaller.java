/*
 * Turns an object into bytes with standard Java serialization and turns such bytes back into an
 * object, so asynchronous call arguments can travel as a byte array.
 */
package com.peldelia.common.asyn.impl;

import com.peldelia.ext.common.asyn.IMarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JdkMarshaller implements IMarshaller<Object, byte[]>{

    /**
     * The whole object graph must be serializable, or writeObject throws and the exception reaches
     * the caller. The bytes are copied out of the buffer before the streams close.
     */
    public byte[] marshal(Object data) throws Exception {
        ByteArrayOutputStream byteOut = null;
        ObjectOutputStream objectOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(data);
            return byteOut.toByteArray();
        } finally {
            try {
                byteOut.close();
            } catch (IOException ignore) {
            }
            try {
                objectOut.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reverses marshal by reading exactly one object from the bytes. Every class in the stream
     * must be loadable here, or readObject throws to the caller.
     */
    public Object unmarshal(byte[] undata) throws Exception {
        ObjectInputStream oin = null;
        try {
            oin = new ObjectInputStream(new ByteArrayInputStream(undata));
            return oin.readObject();
        } finally {
            // Close errors are swallowed so they cannot replace the returned object or the
            // exception already on its way out.
            try {
                oin.close();
            } catch (Throwable ignore) {
            }
        }
    }

}
