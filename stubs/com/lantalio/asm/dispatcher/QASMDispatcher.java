// Stand-in for the app platform's method dispatcher (asm module): calls a method named by a
// descriptor "class|method|[parameter types]|return type|flags", by reflection. Only methods
// without parameters are dispatched here.
package com.lantalio.asm.dispatcher;

import java.lang.reflect.InvocationTargetException;

public class QASMDispatcher {
    public static Object dispatchVirtualMethod(Object target, String descriptor) {
        String[] parts = descriptor.split("\\|");
        try {
            return Class.forName(parts[0]).getMethod(parts[1]).invoke(target);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot dispatch " + descriptor, e);
        }
    }
}
