/*
 * Wraps a class that may be missing and an optional receiver object, and runs reflective calls on
 * them without throwing. The factories fill the three identical class fields either from an object
 * (its class, with the object as receiver) or from a class name loaded through this class's
 * loader. Method calls go through call: it builds parameter types and values from the MethodArg
 * array, resolves the method with findMethod, makes it accessible and invokes it. Constructors and
 * field reads follow the same pattern, field reads through findField. Every failure is logged
 * through Logger2 and gives null, which callers cannot tell apart from a real null or void result.
 */
package app.livedata;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.dispatch.MethodArg;
import util.Logger2;

/**
 * Reflection on a class that may be absent at run time (demo/beta modules, the MyDevice side,
 * hidden platform classes). A helper holds the class and, for instance calls, the target object.
 * No call throws: a missing class, method or field, or a failing call, is logged and gives null.
 */
public final class ClassLoaderHelper {
    private static final String TAG = "ReflectHelper";

    /** The class, or null when it could not be loaded. */
    public final Class<?> clazz;
    /** The same class (name used by the navigation callers). */
    public final Class<?> loadedClass;
    /** The same class (name used in messages). */
    public final Class<?> targetClass;
    /** The object instance calls go to; null for static calls. */
    public Object target;

    public ClassLoaderHelper(Class<?> cls) {
        this(cls, null);
    }

    private ClassLoaderHelper(Class<?> cls, Object target) {
        this.clazz = cls;
        this.loadedClass = cls;
        this.targetClass = cls;
        this.target = target;
    }

    // ---------------------------------------------------------------- creating

    /** A helper on obj (its class and obj as target); a Class gives a helper for static calls. */
    public static ClassLoaderHelper of(Object obj) {
        // A Class argument is taken as the class to work on, not as an object of type Class, so
        // its static members are reached.
        if (obj instanceof Class) {
            return new ClassLoaderHelper((Class<?>) obj, null);
        }
        // A null obj leaves clazz null, after which every call, constructor and field read returns
        // null.
        return new ClassLoaderHelper(obj == null ? null : obj.getClass(), obj);
    }

    /** Same as {@link #of}. */
    public static ClassLoaderHelper wrap(Object obj) {
        return of(obj);
    }

    /** A helper for the class named className (clazz null when it is absent). */
    public static ClassLoaderHelper forName(String className) {
        Class<?> cls = null;
        if (className != null) {
            try {
                // Passing true runs the class's static initializers now, so a failing initializer
                // surfaces here as an ExceptionInInitializerError, which is a LinkageError and is
                // caught below.
                cls = Class.forName(className, true, ClassLoaderHelper.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                Logger2.log(5, TAG, "class not found: " + className + " " + e);
            }
        }
        return new ClassLoaderHelper(cls, null);
    }

    /** Same as {@link #forName}. */
    public static ClassLoaderHelper loadClass(String className) {
        return forName(className);
    }

    /** Same as {@link #forName}. */
    public static ClassLoaderHelper load(String className) {
        return forName(className);
    }

    /** Same as {@link #forName}. */
    public static ClassLoaderHelper findClass(String className) {
        return forName(className);
    }

    /** Same as {@link #forName}. */
    public static ClassLoaderHelper create(String className) {
        return forName(className);
    }

    /** The field name declared by cls or a superclass, made accessible; null if absent. */
    public static Field findField(Class<?> cls, String name) {
        // Walks from cls up through its superclasses, and the first match wins, so a subclass
        // field hides a superclass field of the same name. A null cls gives null at once.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (RuntimeException e) {
                Logger2.log(5, TAG, "findField " + name + " of " + c + " " + e);
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accessors

    public Class<?> getTargetClass() {
        return clazz;
    }

    /** The target object (Kotlin callers read and write it as {@code instance}). */
    public Object getInstance() {
        return target;
    }

    public void setInstance(Object instance) {
        this.target = instance;
    }

    // ---------------------------------------------------------------- calls

    private static Class<?>[] types(MethodArg[] args) {
        // Missing args give an empty array, which matches a no-argument method. A null entry
        // becomes Object.class and so only matches a parameter declared exactly as Object: for
        // example, args (a String arg, null) give the types String and Object. Lookups use exact
        // types, so a primitive parameter needs a MethodArg whose type is the primitive class.
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = args[i] == null ? Object.class : args[i].type;
        }
        return types;
    }

    private static Object[] values(MethodArg[] args) {
        Object[] values = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = args[i] == null ? null : args[i].value;
        }
        return values;
    }

    /**
     * Declared methods, private ones included, are searched from clazz up through each superclass.
     * Only when none matches does getMethod add public methods inherited from interfaces. clazz is
     * non-null here because call checks it first.
     */
    private Method findMethod(String name, Class<?>[] types) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        try {
            return clazz.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private Object call(Object receiver, String name, MethodArg[] args) {
        if (clazz == null || name == null) {
            return null;
        }
        Method method = findMethod(name, types(args));
        if (method == null) {
            Logger2.log(5, TAG, "no method " + name + " in " + clazz.getName());
            return null;
        }
        try {
            // setAccessible sits inside the try, so a refusal is logged like any other failure.
            method.setAccessible(true);
            return method.invoke(receiver, values(args));
        } catch (InvocationTargetException e) {
            Logger2.log(6, TAG, "invoke " + name + " of " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.log(6, TAG, "invoke " + name + " of " + clazz.getName(), e);
        }
        return null;
    }

    /** Calls method name with args on the target (a static method when the target is null). */
    public Object invoke(String name, MethodArg... args) {
        // With a null target only a static method succeeds; an instance method then fails inside
        // invoke with an exception that is logged and gives null.
        return call(target, name, args);
    }

    /** Same as {@link #invoke}. */
    public Object callMethod(String name, MethodArg... args) {
        return call(target, name, args);
    }

    /** Same as {@link #invoke}. */
    public Object invokeMethod(String name, MethodArg... args) {
        return call(target, name, args);
    }

    /** Calls the static method name with args. */
    public Object invokeStatic(String name, MethodArg... args) {
        return call(null, name, args);
    }

    /** A new instance made with the constructor taking args' types; null on failure. */
    public Object newInstance(MethodArg... args) {
        if (clazz == null) {
            return null;
        }
        try {
            // Only constructors declared by clazz itself are considered, matched by exact
            // parameter types as built by types.
            Constructor<?> constructor = clazz.getDeclaredConstructor(types(args));
            constructor.setAccessible(true);
            return constructor.newInstance(values(args));
        } catch (InvocationTargetException e) {
            Logger2.log(6, TAG, "newInstance of " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.log(6, TAG, "newInstance of " + clazz.getName(), e);
        }
        return null;
    }

    /** The value of field name of the target (a static field when the target is null). */
    public Object getField(String name) {
        return read(target, name);
    }

    /** The value of the static field name. */
    public Object getStaticField(String name) {
        return read(null, name);
    }

    private Object read(Object receiver, String name) {
        Field field = findField(clazz, name);
        if (field == null) {
            Logger2.log(5, TAG, "no field " + name + " in " + clazz);
            return null;
        }
        try {
            // A null receiver works only for static fields; reading an instance field that way
            // throws, which is caught and gives null. With clazz null, findField gives null and
            // the log names the class as null.
            return field.get(receiver);
        } catch (IllegalAccessException | RuntimeException e) {
            Logger2.log(6, TAG, "get " + name + " of " + clazz, e);
            return null;
        }
    }
}
