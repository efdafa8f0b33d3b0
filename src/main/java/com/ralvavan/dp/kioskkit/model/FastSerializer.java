package com.ralvavan.dp.kioskkit.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of the list and map values the models keep in byte array columns.
 */
public final class FastSerializer {

    private FastSerializer() {
    }

    public static byte[] toByteArray(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The element type is not needed by Java serialization; kept for the callers that give it.
     */
    public static byte[] toByteArray(Object object, Class<?> elementType) {
        return toByteArray(object);
    }

    /**
     * @return the object, or null for null or unreadable bytes
     */
    public static Object fromByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
