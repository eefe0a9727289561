/*
 * Maps value classes to Converter instances, built once in a static initializer into unmodifiable
 * collections. Convert parses a string into a requested class, ConvertStr formats a value as text,
 * and ConvertToJson returns a JSON-ready form. Enum classes skip the map and go to one shared
 * EnumConverter. changeObjectByType chains ConvertStr and Convert to move a value to another type
 * through its text. getPrimitiveType, getWraper and isWraper convert between boxed and primitive
 * classes and do not use the map.
 */
package com.gartalix.commons.type;

import com.gartalix.commons.type.converter.BigDecimalConverter;
import com.gartalix.commons.type.converter.BooleanConverter;
import com.gartalix.commons.type.converter.ClobConverter;
import com.gartalix.commons.type.converter.ConverterNotFindException;
import com.gartalix.commons.type.converter.DateConverter;
import com.gartalix.commons.type.converter.DoubleConverter;
import com.gartalix.commons.type.converter.EnumConverter;
import com.gartalix.commons.type.converter.FloatConverter;
import com.gartalix.commons.type.converter.GeometryConverter;
import com.gartalix.commons.type.converter.IntegerConverter;
import com.gartalix.commons.type.converter.LongConverter;
import com.gartalix.commons.type.converter.ShortConverter;
import com.gartalix.commons.type.converter.StringConverter;
import com.gartalix.commons.type.converter.TimestampConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static registry looked up by exact runtime class; only the Date, Clob and Geometry fallbacks below
 * handle subclasses.
 */
public class ConverterType {
    private static final Logger logger = LoggerFactory.getLogger(ConverterType.class);

    /**
     * 基本对象类型
     */
    private static final Set<Class<?>> _primitiveTypeSet;
    /**
     * One shared EnumConverter serves every enum type. Convert passes it the target class on each
     * call, because enum classes are not map keys.
     */
    private static final EnumConverter enumConverter = new EnumConverter();
    /**
     * Fourteen exact-class keys. Each key gets its own converter instance, even where two keys
     * share a converter class: BigInteger and Long both use LongConverter, and both Date classes
     * use DateConverter.
     */
    private static final Map<Class<?>, Converter> _converterMap;

    static {
        // Ten classes: the eight primitive wrappers, Void, and Enum.class itself rather than any
        // concrete enum.
        HashSet<Class<?>> _primitiveTypeSetTmp = new HashSet<>();
        _primitiveTypeSetTmp.add(Integer.class);
        _primitiveTypeSetTmp.add(Short.class);
        _primitiveTypeSetTmp.add(Long.class);
        _primitiveTypeSetTmp.add(Float.class);
        _primitiveTypeSetTmp.add(Double.class);
        _primitiveTypeSetTmp.add(Byte.class);
        _primitiveTypeSetTmp.add(Character.class);
        _primitiveTypeSetTmp.add(Boolean.class);
        _primitiveTypeSetTmp.add(Void.class);
        _primitiveTypeSetTmp.add(Enum.class);
        _primitiveTypeSet = Collections.unmodifiableSet(_primitiveTypeSetTmp);

        HashMap<Class<?>, Converter> _converterMapTmp = new HashMap<Class<?>, Converter>();
        _converterMapTmp.put(Integer.class, new IntegerConverter());
        _converterMapTmp.put(BigDecimal.class, new BigDecimalConverter());
        _converterMapTmp.put(Clob.class, new ClobConverter());
        _converterMapTmp.put(Date.class, new DateConverter());
        _converterMapTmp.put(Float.class, new FloatConverter());
        _converterMapTmp.put(Boolean.class, new BooleanConverter());
        // BigInteger is served by a LongConverter, not a converter of its own.
        _converterMapTmp.put(BigInteger.class, new LongConverter());
        _converterMapTmp.put(Geometry.class, new GeometryConverter());
        _converterMapTmp.put(Long.class, new LongConverter());
        _converterMapTmp.put(Short.class, new ShortConverter());
        _converterMapTmp.put(String.class, new StringConverter());
        _converterMapTmp.put(Double.class, new DoubleConverter());
        // java.sql.Date needs its own key even though it extends java.util.Date, because lookups
        // match the exact class.
        _converterMapTmp.put(java.sql.Date.class, new DateConverter());
        _converterMapTmp.put(Timestamp.class, new TimestampConverter());
        _converterMap = Collections.unmodifiableMap(_converterMapTmp);
    }

    /**
     * Unboxes a wrapper class, so Integer.class gives int.class. Any other class, including one
     * that is already primitive, comes back unchanged. A null argument throws NullPointerException
     * at the first equals call.
     */
    public static Class<?> getPrimitiveType(Class<?> wraperClass) {
        if (wraperClass.equals(Integer.class))
            return int.class;
        if (wraperClass.equals(Short.class))
            return short.class;
        if (wraperClass.equals(Long.class))
            return long.class;
        if (wraperClass.equals(Float.class))
            return float.class;
        if (wraperClass.equals(Double.class))
            return double.class;
        if (wraperClass.equals(Byte.class))
            return byte.class;
        if (wraperClass.equals(Character.class))
            return char.class;
        if (wraperClass.equals(Boolean.class))
            return boolean.class;
        if (wraperClass.equals(Void.class))
            return void.class;
        return wraperClass;
    }

    /**
     * Reverse of getPrimitiveType: int.class gives Integer.class, and a non-primitive class such
     * as String.class is returned as is.
     */
    public static Class<?> getWraper(Class<?> toClass) {
        if (toClass.equals(int.class))
            return Integer.class;
        if (toClass.equals(short.class))
            return Short.class;
        if (toClass.equals(long.class))
            return Long.class;
        if (toClass.equals(float.class))
            return Float.class;
        if (toClass.equals(double.class))
            return Double.class;
        if (toClass.equals(byte.class))
            return Byte.class;
        if (toClass.equals(char.class))
            return Character.class;
        if (toClass.equals(boolean.class))
            return Boolean.class;
        if (toClass.equals(void.class))
            return Void.class;
        return toClass;
    }

    /**
     * True only for the eight wrappers plus Void. Primitive classes such as int.class return
     * false.
     */
    public static boolean isWraper(Class<?> toClass) {
        if (toClass.equals(Integer.class))
            return true;
        if (toClass.equals(Short.class))
            return true;
        if (toClass.equals(Long.class))
            return true;
        if (toClass.equals(Float.class))
            return true;
        if (toClass.equals(Double.class))
            return true;
        if (toClass.equals(Byte.class))
            return true;
        if (toClass.equals(Character.class))
            return true;
        if (toClass.equals(Boolean.class))
            return true;
        if (toClass.equals(Void.class))
            return true;
        return false;
    }

    /**
     * 将valuein转换为指定类型的对象
     */
    public static Object Convert(String valuein, Class<?> clazz) throws Exception {
        // Enums are checked before the map because they are never keys. EnumConverter receives the
        // class and a null config.
        if (clazz.isEnum())
            return enumConverter.Convert(valuein, clazz, null);
        Converter converter = _converterMap.get(clazz);
        // Primitive classes such as int.class are not keys, so they reach this throw unless they
        // are first mapped through getWraper.
        if (converter == null)
            throw new ConverterNotFindException(clazz);
        return converter.Convert(valuein);
    }

    /**
     * 将valuein转换为指定类型的对象
     */
    public static Object Convert(String valuein, Class<?> clazz, ConvertConfig convertConfig) throws Exception {
        // Same dispatch as the two-argument overload, but the config reaches the converter and a
        // miss is logged before throwing.
        if (clazz.isEnum())
            return enumConverter.Convert(valuein, clazz, convertConfig);
        Converter converter = _converterMap.get(clazz);
        if (converter == null) {
            logger.debug("没有找到" + clazz.toString() + "的转换器");
            throw new ConverterNotFindException(clazz);
        }
        return converter.Convert(valuein, convertConfig);
    }

    /**
     * 将对象转换为字符串
     */
    public static String ConvertStr(Object obj, ConvertConfig convertConfig) {

        // A null obj throws NullPointerException here. An enum constant declared with its own body
        // belongs to an anonymous subclass whose isEnum() is false, so it falls through to the map
        // lookup and then returns null.
        if (obj.getClass().isEnum())
            return enumConverter.ConvertStr(obj);

        Class<?> clazz = obj.getClass();
        Converter converter = _converterMap.get(clazz);
        if (converter == null) {
            logger.debug("没有找到" + clazz.toString() + "的转换器");
            // Unregistered Date subclasses, Clobs and Geometries fall back to their converters; any
            // other unregistered type returns null instead of throwing.
            if (obj instanceof Date)
                converter = _converterMap.get(Date.class);
            else if (obj instanceof Clob)
                converter = _converterMap.get(Clob.class);
            else if (obj instanceof Geometry)
                converter = _converterMap.get(Geometry.class);
            else
                return null;
        }

        return converter.ConvertStr(obj, convertConfig);

    }


    /**
     * 将对象转换为字符串
     */
    public static String ConvertStr(Object obj) {
        // Delegates with a null config, so an unregistered value that is not a Date, Clob or
        // Geometry also yields null here.
        return ConvertStr(obj, null);
    }

    public static Object ConvertToJson(Object obj, ConvertConfig convertConfig) {
        // The class is read before the enum check, so a null obj throws NullPointerException.
        Class<?> clazz = obj.getClass();

        if (clazz.isEnum())
            return enumConverter.ConvertToJson(obj, convertConfig);

        Converter converter = _converterMap.get(clazz);
        if (converter == null) {
            logger.debug("没有找到" + clazz.toString() + "的转换器");
            // Clob is an interface and Geometry abstract, so getClass() always yields a concrete
            // class and the exact lookup above cannot hit Clob.class or Geometry.class.
            if (obj instanceof Date)
                converter = _converterMap.get(Date.class);
            // These are separate ifs, not else-if. An object matching more than one type ends with
            // the last match, so Geometry takes precedence.
            if (obj instanceof Clob)
                converter = _converterMap.get(Clob.class);
            if (obj instanceof Geometry)
                converter = _converterMap.get(Geometry.class);
            if (converter != null) {
                return converter.ConvertToJson(obj, convertConfig);
            } else
                return null;
        }
        return converter.ConvertToJson(obj, convertConfig);
    }


    /**
     * Round trip through text: for example, an Integer is formatted by IntegerConverter and that
     * string is parsed by the target's converter, such as LongConverter for Long.class.
     */
    public static Object changeObjectByType(Object obj, Class<?> clazz) throws Exception {
        String text = ConvertStr(obj, null);
        return Convert(text, clazz, null);
    }

    /**
     * 获取转换器
     */
    public static Converter getConverter(Class<?> clazz) {

        // Exact-class lookup with no enum or subclass fallback. It returns null for an
        // unregistered class, whereas Convert throws.
        return _converterMap.get(clazz);
    }

    public static Converter getConverter(String clazzName) {
        // A plain or full class name picks that class first, so "Integer" is not taken for
        // BigInteger. Otherwise a case-insensitive substring match on the full class name; HashMap
        // order is unspecified, so "date" matches java.util.Date and java.sql.Date, and "int"
        // matches Integer and BigInteger, with either able to win.
        Optional<Class<?>> clazzs = _converterMap.keySet().stream().filter(clazz -> clazz.getSimpleName()
                .equalsIgnoreCase(clazzName) || clazz.getName().equalsIgnoreCase(clazzName)).findFirst();
        if (!clazzs.isPresent())
            clazzs = _converterMap.keySet().stream().filter(clazz -> {
            String className = clazz.getName();
            // Case-insensitive containment: "sql" matches java.sql.Clob, java.sql.Date and
            // java.sql.Timestamp. A null clazzName fails the first pass without error, because
            // equalsIgnoreCase(null) is false, and then throws NullPointerException here at
            // toLowerCase.
            if (className.toLowerCase().indexOf(clazzName.toLowerCase()) != -1)
                return true;
            else
                return false;
        }).findFirst();

        // When neither pass matches, this throws a plain RuntimeException rather than
        // ConverterNotFindException.
        if (!clazzs.isPresent())
            throw new RuntimeException(clazzName + "没有处理单元");

        Class<?> cla = clazzs.get();
        if (cla == null)
            return null;

        return _converterMap.get(cla);
    }

}
