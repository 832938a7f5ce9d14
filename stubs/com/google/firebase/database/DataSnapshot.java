/*
 * Stand-in for the Firebase Realtime Database SDK (see FirebaseDatabase): the value of one node,
 * read back into a bean.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * A node becomes a new valueType through its public no-arg constructor, each child filling the
     * public field or setter of its name; numbers take the property's type.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                String name = (String) child.getKey();
                try {
                    Field field = valueType.getField(name);
                    field.set(bean, convert(child.getValue(), field.getType()));
                } catch (NoSuchFieldException noField) {
                    for (Method setter : valueType.getMethods()) {
                        if (setter.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                                && setter.getParameterCount() == 1) {
                            setter.invoke(bean, convert(child.getValue(), setter.getParameterTypes()[0]));
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't read " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        return value;
    }
}
