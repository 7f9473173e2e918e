package com.telmerex.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflection utilities
 */
public class ReflectionUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ReflectionUtil.class);

    /**
     * Loads a class with the given classType as argument and returns a casted instance (depending upon subType)
     *
     * @param className  class name
     * @param subType    class to be casted to
     * @param classType  type for the first constructor argument
     * @param classParam argument for the first constructor argument
     * @param <T>        type of the instance
     * @return new instance of the given class with the given parameter (casted)
     * @throws TelmerexReflectionException
     */
    public static <T> T loadClassInstanceWithType(
            String className,
            Class<T> subType,
            Class<?> classType,
            Object classParam) throws TelmerexReflectionException {
        // Shortcut for a constructor with exactly one parameter.
        return loadClassInstanceWithTypes(className, subType, new Class<?>[]{classType}, classParam);
    }

    /**
     * Loads a class with the given classtype as argument and return a straight instance
     *
     * @param className        The class name
     * @param subType          The class type
     * @param constructorTypes Argument types for the constructor.
     * Note that all types must be set, if the constructor requires no arguments, set this to new Class[]{}
     * @param classParams      The arguments for the constructor.
     * @param <T>              The actual type.
     * @return new instance of the given class
     * @throws TelmerexReflectionException if the given class can't be loaded with the given parameters
     */
    public static <T> T loadClassInstanceWithTypes(
            String className,
            Class<T> subType,
            Class<?>[] constructorTypes,
            Object... classParams) throws TelmerexReflectionException {
        try {
            // Class.forName runs the class's static initializers. asSubclass throws
            // ClassCastException when the class is not a subtype of subType.
            Class<? extends T> foundClass = Class.forName(className).asSubclass(subType);
            // Only public constructors are found, and their parameter types must match exactly. A
            // parameter declared as int or Number is not matched by Integer.class.
            Constructor<? extends T> foundConstructor = foundClass.getConstructor(constructorTypes);
            return foundConstructor.newInstance(classParams);
        } catch (ClassNotFoundException cnf) {
            throw new TelmerexReflectionException("Unable to load request class, was not found on classpath", cnf);
        } catch (IllegalArgumentException e) {
            throw new TelmerexReflectionException("The arguments passed to the class constructor are illegal", e);
        } catch (InstantiationException e) {
            throw new TelmerexReflectionException("The specified class is abstract or an interface", e);
        } catch (IllegalAccessException e) {
            throw new TelmerexReflectionException("The specified constructor is inaccesible", e);
        } catch (InvocationTargetException e) {
            // Only this case is logged as well as wrapped.
            LOG.error("The constructor of the target class has thrown an exception", e);
            throw new TelmerexReflectionException("The constructor of the target class has thrown an exception", e);
        } catch (SecurityException e) {
            throw new TelmerexReflectionException("The given constructor is not accessible for security reasons", e);
        } catch (NoSuchMethodException e) {
            throw new TelmerexReflectionException(
                    "Unable to locate a constructor in the target class with the given parameters", e);
        } catch (ClassCastException cce) {
            // The new exception carries no cause.
            throw new ClassCastException("The target class does not match the specified target type");
        }
    }

    /**
     * Loads a class with the given parameters as types as argument and return a straight instance
     *
     * @param className   The class name
     * @param subType     The class type
     * @param classParams what we intend passing when using a constructor of the instance
     * @param <T>         The actual type.
     * @return new instance of the given class
     * @throws TelmerexReflectionException if the given class can't be loaded with the given parameters
     */
    public static <T> T loadClassInstance(
            String className,
            Class<T> subType,
            Object... classParams) throws TelmerexReflectionException {
        // Types come from the runtime class of each argument. A null argument therefore throws
        // NullPointerException, and an Integer argument only matches an Integer parameter. No
        // arguments means a public no-argument constructor.
        Class<?>[] constructorTypes = new Class<?>[classParams.length];
        for (int i = 0; i < classParams.length; i++) {
            constructorTypes[i] = classParams[i].getClass();
        }
        return loadClassInstanceWithTypes(className, subType, constructorTypes, classParams);
    }

    /**
     * Invokes private method 'mName' with parameters 'params' on 'target'
     *
     * @param target  the target to invoke the method on
     * @param mName   the method name
     * @param params  the list of parameters
     * @return the object returned by the invoked method, or null if target, mName or params is null
     * or no method with the given name exists
     * @throws TelmerexReflectionException If the specified method is inaccesible
     *                                    If the method of the target class has thrown an exception
     */
    public static Object invokePrivateMethod(Object target, String mName, Object[] params) throws TelmerexReflectionException {
        // A null target, name or params array returns null. That is the same result as when no
        // method matches.
        if (target == null) {
            return null;
        }
        if (mName == null) {
            return null;
        }
        if (params == null) {
            return null;
        }
        // The subclass's methods come before its superclasses' methods. The first method with a
        // matching name is invoked whatever its parameters are, so overloads are not told apart.
        // Wrong argument types cause IllegalArgumentException from invoke, which passes through
        // unwrapped.
        Method[] methods = getAllMethods(target.getClass()).toArray(new Method[0]);
        for (Method method : methods) {
            if (mName.equals(method.getName())) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, params);
                } catch (IllegalAccessException e) {
                    throw new TelmerexReflectionException("The specified method is inaccesible", e);
                } catch (InvocationTargetException e) {
                    LOG.error("The method of the target class has thrown an exception", e);
                    throw new TelmerexReflectionException("The method of the target class has thrown an exception", e);
                }
            }
        }
        return null;
    }

    public static Object invokePrivateStaticMethod(Class clazz, String mName, Object[] params) throws TelmerexReflectionException {
        if (clazz == null) {
            return null;
        }
        if (mName == null) {
            return null;
        }
        if (params == null) {
            return null;
        }
        for (Method method : getAllMethods(clazz)) {
            if (mName.equals(method.getName())) {
                method.setAccessible(true);
                try {
                    // For a static method invoke ignores the receiver, so passing clazz works. A
                    // matching instance method gets clazz as its receiver and fails with
                    // IllegalArgumentException.
                    return method.invoke(clazz, params);
                } catch (IllegalAccessException e) {
                    throw new TelmerexReflectionException("The specified method is inaccesible", e);
                } catch (InvocationTargetException e) {
                    LOG.error("The method of the target class has thrown an exception", e);
                    throw new TelmerexReflectionException("The method of the target class has thrown an exception", e);
                }
            }
        }
        return null;
    }

    /**
     * Collects the declared methods of c and of each superclass up to Object, with c first.
     * Interface methods are not included.
     */
    private static List<Method> getAllMethods(Class<?> c) {
        List<Method> allMethods = new ArrayList<Method>();
        for (Method method : c.getDeclaredMethods()) {
            allMethods.add(method);
        }
        if (c.getSuperclass() != null) {
            allMethods.addAll(getAllMethods(c.getSuperclass()));
        }

        return allMethods;
    }

    /**
     * Retrieve a private field with or without declared type
     *
     * @param o         Object
     * @param fieldName Name of the field
     * @return object
     */
    public static Object getPrivateField(Object o, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // Only fields declared directly on the runtime class are found. An inherited field throws
        // NoSuchFieldException, so use the Class overload or getPrivateFieldWithinSuperClasses for
        // it.
        Field privateField = o.getClass().getDeclaredField(fieldName);
        privateField.setAccessible(true);
        return privateField.get(o);
    }

    /**
     * Retrieve a private field with or without declared type
     *
     * @param clazz              Class type of the field
     * @param declaredFieldOwner Object itself in case it's a field of the object or its superclass
     * @param fieldName          Name of the field
     * @return object
     */
    public static Object getPrivateField(Class clazz, Object declaredFieldOwner, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // clazz must declare the field itself. declaredFieldOwner may be null for a static field.
        Field privateField = clazz.getDeclaredField(fieldName);
        privateField.setAccessible(true);
        return privateField.get(declaredFieldOwner);
    }

    /**
     * Retrieve a (private) field with or without declared type, both in superclass and object
     *
     * @param rootObject Object
     * @param fieldName  Name of the field
     * @return Value of the field
     * @throws IllegalAccessException If the field is not accessible
     * @throws NoSuchFieldException   if the field cannot be found
     */
    public static Object getPrivateFieldWithinSuperClasses(Object rootObject, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        // The object's own class comes first in the list, then its superclasses. When a name is
        // shadowed, the subclass's field is returned.
        List<Field> fields = getAllFieldsRec(rootObject.getClass());
        for (Field field : fields) {
            if (field.getName().equals(fieldName)) {
                field.setAccessible(true);
                return field.get(rootObject);
            }
        }
        // Thrown without a message when no class in the hierarchy declares fieldName.
        throw new NoSuchFieldException();
    }

    private static List<Field> getAllFieldsRec(Class clazz) {
        List<Field> list = new ArrayList<Field>();
        list.addAll(Arrays.asList(clazz.getDeclaredFields()));
        Class superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            list.addAll(getAllFieldsRec(superClazz));
        }
        return list;
    }

    /**
     * Set a private field (without declared type)
     *
     * @param o         Object
     * @param fieldName Name of the field
     * @param value     value to be set
     * @throws java.lang.NoSuchFieldException  if the field does not exist
     * @throws java.lang.IllegalAccessException if the field is not accessible
     */
    public static void setPrivateField(Object o, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        // Same lookup rule as getPrivateField: an inherited field throws NoSuchFieldException.
        Field privateField = o.getClass().getDeclaredField(fieldName);
        privateField.setAccessible(true);
        privateField.set(o, value);
    }


    /**
     * Set a private field with a known declared type (for example when extends of the object are used)
     *
     * @param clazz              Class type of the field
     * @param declaredFieldOwner Object itself in case it's a field of the object or its superclass
     * @param fieldName          Name of the field
     * @param value              value to be set
     * @throws java.lang.NoSuchFieldException  if the field does not exist
     * @throws java.lang.IllegalAccessException if the field is not accessible
     */
    public static void setPrivateField(Class clazz, Object declaredFieldOwner, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field privateField = clazz.getDeclaredField(fieldName);
        privateField.setAccessible(true);
        // A primitive field is set by unboxing value. A null or mismatched value throws
        // IllegalArgumentException.
        privateField.set(declaredFieldOwner, value);
    }
}
