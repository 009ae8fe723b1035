/*
 * Reads a field by name through reflection, walking from the object's class up through its
 * superclasses until one of them declares the field.
 */
package asuper.yt.cn.supermarket.tools;

import java.lang.reflect.Field;

/**
 * 反射取值。
 */
public class ToolReflection {

    /**
     * 读取 object 名为 fieldName 的字段（含父类字段、非 public 字段），没有该字段时为 null
     */
    public static Object getValue(Object object, String fieldName) {
        // The first declaring class wins, so a subclass field hides a parent field of the same
        // name; object must be non-null.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure also yields null, the same as a missing field.
                return null;
            }
        }
        return null;
    }
}
