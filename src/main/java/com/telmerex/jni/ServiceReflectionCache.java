package com.telmerex.jni;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Caches reflection method and constructor members for performance reasons.
 * Allows constructors and methods to be loaded from a specified classloader,
 * and creation of new objects for the dynamically loaded classes.
 * <br/><br/>
 * Signatures for the methods and constructors are supplied as strings, and
 * should have the following form, note that the methodname is omitted for
 * constructor signatures:
 * <br/><br/>
 * package.name.ClassName::MethodName(type1, type2, typen)
 * <br/><br/>
 * Method signatures should always include the fully qualified name of the class
 * starting with the packagename, and the name of the method. Parameter types
 * are comma seperated, in their order of occurence. The types int, boolean,
 * String and String[] may be supplied without namespace prefix, all other
 * classes should be fully qualified.
 * <br/><br/>
 * Example signature:
 * <br/><br/>
 * java.lang.String::charAt(int)<br/>
 * java.lang.String::substring(int,int)<br/>
 * java.lang.String::split(String,int)<br/>
 * java.lang.String(String)<br/>
 */
public class ServiceReflectionCache {
    // ----------
    // STATIC MEMBERS
    // ----------

    private static final String CLASS_SEPERATOR = "::";
    
    // ----------
    // APPLICATION SPECIFIC CONSTANTS
    // ----------

    static final String SIGNATURE_METHOD_GET_TRACKDISPATCHER_INSTANCE
        = "com.telmerex.tracking.dispatcher.TrackDispatcher::getInstance(int)";

    static final String SIGNATURE_METHOD_TRACKDISPATCHER_TRACK
        = "com.telmerex.tracking.dispatcher.TrackDispatcher::track(com.telmerex.web.context.Context,com.telmerex.user.User,com.telmerex.personalization.TrackingKeys)";

    static final String SIGNATURE_METHOD_CHECK_USER 
        = "com.telmerex.user.UserManager::checkUser(int,int,String)";

    static final String SIGNATURE_METHOD_SEARCHFILTER_MATCH
        = "com.telmerex.dcp.filters.SearchFilter::match(com.telmerex.dcp.filters.query.Query,com.telmerex.dcp.filters.sorting.Sorting,int)";

    static final String SIGNATURE_CONSTRUCTOR_CONTEXT_INT
        = "com.telmerex.web.context.Context(int,int,com.telmerex.web.context.SiteIdentifier)";
    
    static final String SIGNATURE_CONSTRUCTOR_CONTEXT_STRING
        = "com.telmerex.web.context.Context(String,com.telmerex.web.context.SiteIdentifier)";
    
    static final String SIGNATURE_CONSTRUCTOR_ASPPAGE
        = "com.telmerex.web.asp.ASPPage(com.telmerex.web.context.SiteIdentifier)";
    
    // ----------
    // INSTANCE MEMBERS
    // ----------

    // cache to store constructors and methods
    private HashMap constructors;
    private HashMap methods;
    private ClassLoader classLoader;

    // ----------
    // CONSTRUCTORS
    // ----------

    /**
     * Initializes a service reflection cache instance with the supplied class
     * loader
     * @param classLoader the classloader used to load the classes used to
     *                    create the methods and constructors from.
     */
    public ServiceReflectionCache(ClassLoader classLoader) {
        // All lookups go through this loader, both for the declaring class and for any fully
        // qualified parameter type, so a class it cannot see fails with ClassNotFoundException.
        this.classLoader = classLoader;
        constructors = new HashMap();
        methods = new HashMap();
    }

    // ----------
    // PUBLIC METHODS
    // ----------

    /**
     * Retrieves a reflection constructor from the cache, and creates a new one
     * if it could not be found in the cache.
     * @param signature method signature of the constructor to load.
     * @return the constructor for the specified signature.
     */
    public Constructor getConstructor(String signature) 
        throws ClassNotFoundException, NoSuchMethodException {

        // A missing entry triggers creation. createConstructor throws rather than returning null,
        // so a failed lookup is never cached and is tried again on the next call.
        Constructor constructor;
        synchronized (constructors) {
            constructor = (Constructor)constructors.get(signature);
        }

        if (constructor == null) {
            constructor = createConstructor(signature);
            
            // The lookup and the insert are synchronized apart. Two callers missing the same signature
            // may both build a constructor, and the later put replaces the earlier, equivalent one.
            synchronized (constructors) {
                constructors.put(signature, constructor);
            }
        }

        return constructor;
    }

    /**
     * Retrieves a reflection method from the cache, and creates a new one
     * if it could not be found in the cache.
     * @param signature method signature of the method to load.
     * @return the method for the specified signature.
     */
    public Method getMethod(String signature)
        throws ClassNotFoundException, NoSuchMethodException {

        // Same scheme as getConstructor: a failed creation throws, so it is never cached.
        Method method;
        synchronized (methods) {
            method = (Method)methods.get(signature);
        }

        if (method == null) {
            method = createMethod(signature);
            
            synchronized (methods) {
                methods.put(signature, method);
            }
        }

        return method;
    }

    // ----------
  	// PRIVATE METHODS
    // ----------

    /**
     * Loads a constructor using the supplied constructor signature, using
     * the class loader supplied to this cache.
     * @param signatureString constructor signature.
     * @return a constructor using the specified signature.
     */
    private Constructor createConstructor(String signatureString) throws ClassNotFoundException, NoSuchMethodException {

        // extract the signature
        Signature signature = parseSignature(signatureString);
        
        // resolve the classes to their metadata objects
        Class[] parameterTypes = getParameterTypes(signature.argumentTypes);

        // retrieve the class from the classloader
        Class clazz =
            classLoader.loadClass(signature.className);

        // extract the constructor
        return clazz.getConstructor(parameterTypes);
    }

    /**
     * Loads a method using the supplied method signature, using
     * the class loader supplied to this cache.
     * @param signatureString method signature.
     * @return a method using the specified signature.
     */
    private Method createMethod(String signatureString) throws ClassNotFoundException, NoSuchMethodException {

        // extract the signature
        Signature signature = parseSignature(signatureString);
        
        // resolve the classes to their metadata objects
        Class[] parameterTypes = getParameterTypes(signature.argumentTypes);

        // retrieve the class from the classloader
        Class clazz =
            classLoader.loadClass(signature.className);
        
        // extract the method
        if (signature.methodName == null) {
            // A constructor-form signature has no '::' and so no method name. It is rejected as a
            // missing method instead of being passed to getMethod.
            throw new NoSuchMethodException(signature.className + CLASS_SEPERATOR + null);
        }
            
        return clazz.getMethod(signature.methodName, parameterTypes);
    }

    /**
     * Creates an array of class objects out of the defined types in the
     * method signatures.
     * @param classNames array with fully qualified java class names.
     * @return array of class objects for the corresponding java class names.
     */
    private Class[] getParameterTypes(String[] classNames) throws ClassNotFoundException {

        // Null is treated as no parameters; parseSignature always supplies an array, though it may
        // be empty.
        if(classNames == null) {
            classNames = new String[0];
        }

        Class[] classes = new Class[classNames.length];

        for (int i=0; i<classNames.length; i++) {

            String className = classNames[i];

            // Only these four short names are mapped. Any other primitive or unqualified name goes
            // to the class loader, so "long" fails there with ClassNotFoundException.
            if (className.equals("int")) {
                classes[i] = Integer.TYPE;
            } else if (className.equals("boolean")) {
                classes[i] = Boolean.TYPE;
            } else if (className.equals("String")) {
                classes[i] = String.class;
            } else if (className.equals("String[]")) {
                classes[i] = String[].class;
            } else {
                classes[i] = classLoader.loadClass(
                    classNames[i]);
            }
        }

        return classes;
    }

    /**
     * Parses a method signature and returns a structure containing the
     * method information.
     * @param signature method signature to parse
     * @return a structure detailing the parsed signature
     */
    private Signature parseSignature(String signature) throws ClassNotFoundException {
 
        // locate positions of elements in method lookup format:
        //
        //     package.name.ClassName::methodName(int, String, byte[])
        //                              ^         ^            ^   
        //   seperatorPosition <--------/         |            |
        //   parenthesisOpen   <------------------/            |
        //   parenthesisClose  <-------------------------------/
        //
        int seperatorPosition = signature.indexOf(CLASS_SEPERATOR);
        // Only the first '(' and the first ')' are used, so anything after the first ')' is
        // ignored.
        int parenthesisOpen   = signature.indexOf("(");
        int parenthesisClose  = signature.indexOf(")");

        // Rejects a signature that lacks a well-ordered parameter list or has '::' after '('. A
        // malformed signature is reported as ClassNotFoundException carrying the whole string.
        if ((parenthesisClose == -1)
            || (parenthesisOpen == -1)
            || (parenthesisClose < parenthesisOpen)
            || (seperatorPosition > parenthesisOpen)) {

            throw new ClassNotFoundException(signature);
        }
 
        String className = null;
        String methodName = null;
 
        // Without '::' the text before '(' is the class name. For example,
        // "java.lang.String(String)" gives className java.lang.String and a null methodName.
        if (seperatorPosition != -1) {
            
            // method signature
            className = signature.substring(
                0,
                seperatorPosition);

            methodName = signature.substring(
                seperatorPosition + CLASS_SEPERATOR.length(),
                parenthesisOpen);

        } else {

            // constructor signature
            className = signature.substring(
                0,
                parenthesisOpen);
        }

        // Slashes are accepted as package separators, so "java/lang/String::length()" resolves as
        // java.lang.String.
        if (className != null) {
            // ensure . as package seperator instead of /.
            className = className.replace('/', '.');
        }

        // extract the argument types
        String parameters = signature.substring(parenthesisOpen + 1, parenthesisClose);
        // Both ',' and ';' separate parameters and empty tokens are dropped. So "()" yields zero
        // types and "(int,,String)" yields two.
        StringTokenizer parameterTokens = new StringTokenizer(parameters, ",;");

        // retrieve the parameters
        String[] argumentTypes = new String[parameterTokens.countTokens()];
        for (int i=0; i<argumentTypes.length; i++) {
            // Trimming allows spaces after commas, as in "(int, int)".
            argumentTypes[i] = parameterTokens.nextToken().trim();
        }
      
        return new Signature(className, methodName, argumentTypes);
    }

    // ----------
    // INNERCLASSES
    // ----------

    /**
     * Object that holds all information of the incoming method/constructor
     * signature.
     */
    private static class Signature {

        String className;
        /**
         * Null for constructor signatures.
         */
        String methodName;
        String[] argumentTypes;

        public Signature(String className,
                         String methodName,
                         String[] argumentTypes) {

            this.className = className;
            this.methodName = methodName;
            this.argumentTypes = argumentTypes;
        }
    }
}
