/*
 * Builds the type registry once, in its static initializer. It scans the com.gartalix.type package
 * for concrete Type classes and reads each one's static INSTANCE. Those with a Java class go into
 * typeSet and classTypeMap. It then uses javassist to compile a GetType class whose method tests a
 * value through a chain of instanceof checks and returns the matching INSTANCE. The helpers below
 * map between primitive classes and their wrapper classes.
 */
package com.gartalix.type;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.commons.util.PackageUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;

/**
 * 类型支持自定，但是必须是在type包中创建
 * 类型的实例必须有INSTANCE属性（就是自身）
 */
class TypeManager {
    static List<Type> _TMP_TYPE_LIST = new ArrayList<>();
    static Set<Type> typeSet = new HashSet<>();
    /**
     * Keyed by each type's Java class. If two types report the same class, the one scanned later
     * replaces the earlier.
     */
    static HashMap<Class<?>,Type> classTypeMap = new HashMap<>();
    /**
     * Set once, by the static initializer, to the generated dispatcher instance.
     */
    static GetType GET_TYPE;

    static final List<Type> TYPE_LIST ;
    static{
        try {
            //找到type包中所有实现Type接口的类
            Set<Class<?>> classSet  = PackageUtil.findClassByInterface(new String[]{"com.gartalix.type"},Type.class);
            classSet.forEach(clazz->{
                try {
                    if(Bean.isAbstract(clazz)){
                        return;
                    }
                    // Any failure here, such as a missing INSTANCE field, becomes a
                    // RuntimeException naming the class, which aborts class initialization.
                    Field field = clazz.getDeclaredField("INSTANCE");
                    Type instance = (Type)field.get(null);
                    // Types without a Java class, such as TypeAny and TypeUnknown, cannot be
                    // tested with instanceof, so they are left out.
                    if(instance.getJavaClass()!=null){
                        typeSet.add(instance);
                        classTypeMap.put(instance.getJavaClass(),instance);
                    }
                }catch (Exception e){
                    throw new RuntimeException("类"+clazz.getName()+" 没有找到静态属性INSTANCE,TYPES创建失败");
                }
            });
            //构建方法判断类型的类并且实例化
            StringBuilder stringBuilder = new StringBuilder();
            ClassPool pool = ClassPool.getDefault();
            // A random UUID suffix gives each generated class a unique name within the default
            // ClassPool.
            CtClass ctClass = pool.makeClass("com.gartalix.temp.getType"+UUID.randomUUID().toString());
            ctClass.setInterfaces(new CtClass[]{pool.makeInterface(GetType.class.getName())});
            String methodName = null;
            // The generated method takes the name of whichever GetType method returns Type, so the
            // interface and the generated code stay in step.
            Method[] methods = GetType.class.getDeclaredMethods();
            for (Method m:methods){
                if(m.getGenericReturnType().equals(Type.class)){
                    methodName = m.getName();
                }
            }
            if(methodName==null){
                throw new RuntimeException("GetType 接口中没有对应的函数");
            }
            stringBuilder.append("public ").append(Type.class.getName()).append(' ').append(methodName) .append("(java.lang.Object obj){");
            // Checks are emitted in typeSet's iteration order, and the first matching instanceof
            // returns.
            for (Type type:typeSet){
                //无法抽取类型的类型
                CannotTranstype cannotTranstype = type.getClass().getAnnotation(CannotTranstype.class);
                if(cannotTranstype!=null){
                    continue;
                }
                String javaClassName = type.getJavaClass().getName();
                // Class.getName gives "[B" for byte[], which is not valid Java source, so it is
                // rewritten before being placed after instanceof.
                if("[B".equals(javaClassName)){
                    javaClassName = "byte[]";
                }
                // For TypeVoid this emits "if(obj instanceof java.lang.Void){ return
                // com.gartalix.type.TypeVoid.INSTANCE;};".
                stringBuilder.append("if(obj instanceof ")
                        .append(javaClassName)
                        .append("){")
                        .append(type.getIsTypeScript())
                        .append("};");
            }
            // Values that match no check fall through to TypeUnknown. This includes null, since
            // instanceof is false for null.
            stringBuilder.append("return com.gartalix.type.TypeUnknown.INSTANCE;}");
            // The generated code names GetType and the type classes, so the context loader is set
            // to the loader that holds them before the class is compiled and defined.
            Thread.currentThread().setContextClassLoader(GetType.class.getClassLoader());
            CtMethod method = CtNewMethod.make(stringBuilder.toString(),ctClass);
            ctClass.addMethod(method);
            Class<?> clazz = ctClass.toClass();
            GET_TYPE = (GetType) clazz.newInstance();
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        TYPE_LIST = Collections.unmodifiableList(_TMP_TYPE_LIST);
    }

    /**
     * Returns the primitive class for a wrapper class, for example Integer.class gives int. Void
     * maps to void, and any other class is returned unchanged.
     */
    static Class<?> getPrimitiveType(Class<?> wraperClass){
        if (wraperClass.equals(Integer.class)) {
            return Integer.TYPE;
        } else if (wraperClass.equals(Short.class)) {
            return Short.TYPE;
        } else if (wraperClass.equals(Long.class)) {
            return Long.TYPE;
        } else if (wraperClass.equals(Float.class)) {
            return Float.TYPE;
        } else if (wraperClass.equals(Double.class)) {
            return Double.TYPE;
        } else if (wraperClass.equals(Byte.class)) {
            return Byte.TYPE;
        } else if (wraperClass.equals(Character.class)) {
            return Character.TYPE;
        } else if (wraperClass.equals(Boolean.class)) {
            return Boolean.TYPE;
        } else {
            return wraperClass.equals(Void.class) ? Void.TYPE : wraperClass;
        }
    }
    /**
     * 包装类型
     *
     * @param toClass
     * @return
     */
    static Class<?> getWraper(Class<?> toClass) {
        // Inverse of getPrimitiveType: int gives Integer.class, void gives Void.class, and other
        // classes come back unchanged.
        if (toClass.equals(Integer.TYPE)) {
            return Integer.class;
        } else if (toClass.equals(Short.TYPE)) {
            return Short.class;
        } else if (toClass.equals(Long.TYPE)) {
            return Long.class;
        } else if (toClass.equals(Float.TYPE)) {
            return Float.class;
        } else if (toClass.equals(Double.TYPE)) {
            return Double.class;
        } else if (toClass.equals(Byte.TYPE)) {
            return Byte.class;
        } else if (toClass.equals(Character.TYPE)) {
            return Character.class;
        } else if (toClass.equals(Boolean.TYPE)) {
            return Boolean.class;
        } else {
            return toClass.equals(Void.TYPE) ? Void.class : toClass;
        }
    }
    /**
     * True for the eight primitive wrappers and also for Void.
     */
    static boolean isWraper(Class<?> toClass){
        if (toClass.equals(Integer.class)) {
            return true;
        } else if (toClass.equals(Short.class)) {
            return true;
        } else if (toClass.equals(Long.class)) {
            return true;
        } else if (toClass.equals(Float.class)) {
            return true;
        } else if (toClass.equals(Double.class)) {
            return true;
        } else if (toClass.equals(Byte.class)) {
            return true;
        } else if (toClass.equals(Character.class)) {
            return true;
        } else if (toClass.equals(Boolean.class)) {
            return true;
        } else {
            return toClass.equals(Void.class) ;
        }
    }
}
