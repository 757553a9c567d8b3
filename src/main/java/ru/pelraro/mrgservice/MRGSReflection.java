package ru.pelraro.mrgservice;

import java.lang.reflect.Field;

/**
 * Reads fields that a class does not expose.
 */
public class MRGSReflection {

    /**
     * The value of the named field of object, declared in its class or a superclass; null when
     * there is no such field.
     */
    public static Object getField(Object object, String name) {
        // A null object skips the loop and gives null. Otherwise the search goes from the object's
        // class up through each superclass.
        for (Class<?> type = object != null ? object.getClass() : null; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // This allows private and protected fields to be read. Where a field is shadowed,
                // the first match from the subclass upward is returned.
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any other failure is logged and gives null. That looks the same as a field that
                // holds null.
                MRGSLog.error("MRGSReflection.getField " + name, e);
                return null;
            }
        }
        return null;
    }
}
