/*
 * Converts values coming out of a Rhino script into the Java types named by output variable
 * definitions, then stores them in a result map. Every converter first unwraps the value: Java
 * wrappers are removed, undefined becomes null, and JS strings become String. convert picks a
 * scalar converter by matching the type string, ignoring case, against primitive: and java: names.
 * Bean types are filled through BeanUtils, and any other value is left as plain Java lists and
 * maps from toOther. Array definitions go through toArray, which converts each element the same
 * way. Conversion failures it detects are raised as DataTransformerException with code
 * DATA_TRANSFORMER_90003.
 */
package com.peldelia.components.scriptengine.util;

import com.peldelia.components.scriptengine.exception.DataTransformerException;
import com.peldelia.components.scriptengine.model.VariableDefinition;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * 把js脚本的值转换为输出变量定义的java类型.<br>
 * 类型写法：primitive:int、java:java.lang.Integer、java:com.x.Bean，忽略大小写比较.
 */
public final class DataTypeConvertUtil {

    /**类型转换失败的错误码*/
    private static final String CONVERT_ERROR = "DATA_TRANSFORMER_90003";

    /**基本类型前缀*/
    private static final String PRIMITIVE = "primitive:";

    /**java类型前缀*/
    private static final String JAVA = "java:";

    /**基本类型及其包装类型，不作为JavaBean*/
    private static final Class<?>[][] BASIC_TYPES = {
        {int.class, Integer.class}, {float.class, Float.class}, {double.class, Double.class},
        {long.class, Long.class}, {byte.class, Byte.class}, {boolean.class, Boolean.class},
        {short.class, Short.class}, {char.class, Character.class}, {null, String.class}};

    private DataTypeConvertUtil() {
    }

    /**
     * 按变量定义转换脚本的值（数组逐个元素转换），并以变量名放入目标Map.<br>
     * @param name 变量名
     * @param scope js引擎的全局对象
     * @param value 脚本的值
     * @param variable 变量定义
     * @param type 变量类型
     * @param target 目标Map
     * @throws DataTransformerException 转换失败
     */
    @SuppressWarnings("unchecked")
    public static void dataTypeConvert(String name, Scriptable scope, Object value, VariableDefinition variable,
            String type, Object target) throws DataTransformerException {
        // Only the array flag is read from variable; the element type comes from type. target must
        // be a Map<String, Object>, and the result replaces any earlier value stored under name.
        Object result = variable.isArray() ? toArray(value, type) : convert(value, type);
        ((Map<String, Object>) target).put(name, result);
    }

    /**
     * 判断类型是否为JavaBean，即java:前缀而不是基本包装类型或String.<br>
     * @param type 变量类型
     * @return true表示JavaBean
     */
    public static boolean isJavaBeanObject(String type) {
        if (null == type || !type.regionMatches(true, 0, JAVA, 0, JAVA.length())) {
            return false;
        }
        // Only the part after the prefix is trimmed. The wrapper names are compared ignoring case,
        // so java:java.lang.integer is not a bean, while java:java.util.Map is.
        String className = type.substring(JAVA.length()).trim();
        for (Class<?>[] basic : BASIC_TYPES) {
            if (basic[1].getName().equalsIgnoreCase(className)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转换为Integer：数字或者数字字符串，小数部分舍去.<br>
     * @param value 脚本的值
     * @return 转换结果，null或undefined为null
     * @throws DataTransformerException 无法转换
     */
    public static Integer toInteger(Object value) throws DataTransformerException {
        // intValue narrows the number: 4.7 and "4.7" both give 4, because the fraction is dropped
        // rather than rounded.
        Number number = toNumber(value, "int");
        return null == number ? null : Integer.valueOf(number.intValue());
    }

    /**
     * 转换为Float，同toInteger.<br>
     */
    public static Float toFloat(Object value) throws DataTransformerException {
        Number number = toNumber(value, "float");
        return null == number ? null : Float.valueOf(number.floatValue());
    }

    /**
     * 转换为Double，同toInteger.<br>
     */
    public static Double toDouble(Object value) throws DataTransformerException {
        Number number = toNumber(value, "double");
        return null == number ? null : Double.valueOf(number.doubleValue());
    }

    /**
     * 转换为Long，同toInteger.<br>
     */
    public static Long toLong(Object value) throws DataTransformerException {
        Number number = toNumber(value, "long");
        // A numeric string keeps full long precision through BigDecimal, for example
        // "9007199254740993", which a JS double cannot hold exactly.
        return null == number ? null : Long.valueOf(number.longValue());
    }

    /**
     * 转换为Byte，同toInteger.<br>
     */
    public static Byte toByte(Object value) throws DataTransformerException {
        Number number = toNumber(value, "byte");
        return null == number ? null : Byte.valueOf(number.byteValue());
    }

    /**
     * 转换为Short，同toInteger.<br>
     */
    public static Short toShort(Object value) throws DataTransformerException {
        Number number = toNumber(value, "short");
        return null == number ? null : Short.valueOf(number.shortValue());
    }

    /**
     * 转换为字符串，js数字按js的写法（5而不是5.0）.<br>
     */
    public static String toString(Object value) throws DataTransformerException {
        Object v = unwrap(value);
        if (null == v) {
            return null;
        }
        // Numbers and script objects follow JS string rules, so 5.0 becomes "5"; any other value
        // uses its own toString.
        if (v instanceof Number || v instanceof Scriptable) {
            return Context.toString(v);
        }
        return v.toString();
    }

    /**
     * 转换为布尔值：布尔值、"true"/"false"（忽略大小写）或数字（非0为true）.<br>
     */
    public static Boolean toBoolean(Object value) throws DataTransformerException {
        Object v = unwrap(value);
        if (null == v || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // JS truthiness: 0 and NaN are false, and every other number is true.
            return Boolean.valueOf(Context.toBoolean(v));
        }
        // Only the words true and false are accepted, in any case; "yes" or "1" fall through to
        // the error.
        if (v instanceof String && ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v))) {
            return Boolean.valueOf((String) v);
        }
        throw cannotConvert(v, "boolean", null);
    }

    /**
     * 转换为字符：字符或者长度为1的字符串.<br>
     */
    public static Character toChar(Object value) throws DataTransformerException {
        Object v = unwrap(value);
        if (null == v || v instanceof Character) {
            return (Character) v;
        }
        // Only a one-character string is accepted; "ab" or "" throws.
        if (v instanceof String && ((String) v).length() == 1) {
            return Character.valueOf(((String) v).charAt(0));
        }
        throw cannotConvert(v, "char", null);
    }

    /**
     * 把脚本的值转换为java对象：去掉包装，js数组成为List，js对象成为Map（元素同样转换），undefined成为null.<br>
     */
    public static Object toOther(Object value) throws DataTransformerException {
        Object v = unwrap(value);
        // The NativeArray test comes before the general Scriptable case because a JS array is also
        // Scriptable and must become a List, not a Map.
        if (v instanceof NativeArray) {
            NativeArray array = (NativeArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.size(); i++) {
                list.add(toOther(array.get(i)));
            }
            return list;
        }
        // Functions are returned as they are instead of being turned into maps of their
        // properties.
        if (v instanceof Scriptable && !(v instanceof Function)) {
            Scriptable object = (Scriptable) v;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // The LinkedHashMap keeps the getIds order; numeric ids become string keys such as
            // "0".
            for (Object id : object.getIds()) {
                String key = String.valueOf(id);
                map.put(key, toOther(ScriptableObject.getProperty(object, key)));
            }
            return map;
        }
        return v;
    }

    /**
     * 按类型名转换单个值.<br>
     */
    private static Object convert(Object value, String type) throws DataTransformerException {
        // Checks run in this order and the first match wins. Each one is a case-insensitive match
        // of the whole type string.
        if (is(type, "int", Integer.class)) {
            return toInteger(value);
        } else if (is(type, null, String.class)) {
            return toString(value);
        } else if (is(type, "float", Float.class)) {
            return toFloat(value);
        } else if (is(type, "double", Double.class)) {
            return toDouble(value);
        } else if (is(type, "long", Long.class)) {
            return toLong(value);
        } else if (is(type, "byte", Byte.class)) {
            return toByte(value);
        } else if (is(type, "boolean", Boolean.class)) {
            return toBoolean(value);
        } else if (is(type, "short", Short.class)) {
            return toShort(value);
        } else if (is(type, "char", Character.class)) {
            return toChar(value);
        } else if (isJavaBeanObject(type)) {
            // A bean is built from the plain Java form of the value, so a JS object reaches toBean
            // as a Map.
            return toBean(toOther(value), typeClass(type));
        }
        // Types that match nothing above, such as a prefix other than primitive: or java:, keep
        // the value as plain lists, maps and scalars.
        return toOther(value);
    }

    /**
     * A null primitive means the type has no primitive spelling, as with String, so only its java:
     * spelling can match.
     */
    private static boolean is(String type, String primitive, Class<?> wrapper) {
        return (null != primitive && (PRIMITIVE + primitive).equalsIgnoreCase(type))
                || (JAVA + wrapper.getName()).equalsIgnoreCase(type);
    }

    /**
     * 转换为类型的数组，元素逐个转换.<br>
     */
    private static Object toArray(Object value, String type) throws DataTransformerException {
        // A null or undefined array value gives null, not an empty array.
        Object v = unwrap(value);
        if (null == v) {
            return null;
        }
        List<Object> elements = new ArrayList<Object>();
        // Java arrays, primitive ones included, are read by reflection.
        if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                elements.add(Array.get(v, i));
            }
        } else if (v instanceof Collection) {
            // js数组也是List，其元素已去掉包装
            elements.addAll((Collection<?>) v);
        } else {
            // A single value is not wrapped into a one-element array; for example, "one" as
            // primitive:int fails as primitive:int[].
            throw cannotConvert(v, type + "[]", null);
        }
        // The component class follows the prefix: primitive:int builds an int[],
        // java:java.lang.Integer builds an Integer[], and an unknown type builds an Object[].
        Object array = Array.newInstance(typeClass(type), elements.size());
        for (int i = 0; i < elements.size(); i++) {
            try {
                // Storing null into a primitive array throws IllegalArgumentException, so [1,
                // null] as primitive:int fails here with 90003, naming the null element.
                Array.set(array, i, convert(elements.get(i), type));
            } catch (IllegalArgumentException e) {
                throw cannotConvert(elements.get(i), type, e);
            }
        }
        return array;
    }

    /**
     * 类型名对应的java类，未知前缀的为Object.<br>
     */
    private static Class<?> typeClass(String type) throws DataTransformerException {
        for (Class<?>[] basic : BASIC_TYPES) {
            if (is(type, null == basic[0] ? null : basic[0].getName(), basic[1])) {
                // A row matches either spelling, and the prefix then chooses between the primitive
                // column and the wrapper column. Because the String row has no primitive,
                // primitive:String never matches it.
                return type.regionMatches(true, 0, PRIMITIVE, 0, PRIMITIVE.length()) ? basic[0] : basic[1];
            }
        }
        if (!isJavaBeanObject(type)) {
            return Object.class;
        }
        String className = type.substring(JAVA.length()).trim();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The thread's context loader is preferred, and this class's loader is used when none
            // is set; loading also initializes the class.
            return Class.forName(className, true, null == loader ? DataTypeConvertUtil.class.getClassLoader() : loader);
        } catch (ClassNotFoundException e) {
            throw new DataTransformerException(CONVERT_ERROR, "class not found: " + className, e);
        }
    }

    /**
     * 转换为JavaBean：已是该类型的直接返回，Map按属性填充新的实例.<br>
     */
    @SuppressWarnings("unchecked")
    private static Object toBean(Object value, Class<?> beanClass) throws DataTransformerException {
        // Null stays null, and an object already of the bean class is returned as it is.
        if (null == value || beanClass.isInstance(value)) {
            return value;
        }
        if (value instanceof Map) {
            try {
                // Requires an accessible no-argument constructor; BeanUtils.populate then copies
                // map entries to matching properties, and a failure in either step becomes 90003.
                Object bean = beanClass.newInstance();
                BeanUtils.populate(bean, (Map<String, ?>) value);
                return bean;
            } catch (Exception e) {
                throw cannotConvert(value, beanClass.getName(), e);
            }
        }
        // Strings, numbers and lists cannot fill a bean; for example, "x" as a Person throws.
        throw cannotConvert(value, beanClass.getName(), null);
    }

    /**
     * 转换为数字：数字或者数字字符串.<br>
     */
    private static Number toNumber(Object value, String type) throws DataTransformerException {
        Object v = unwrap(value);
        if (null == v || v instanceof Number) {
            // Numbers pass through unchanged, so each caller's narrowing decides truncation;
            // booleans and other objects are refused below.
            return (Number) v;
        }
        if (v instanceof String) {
            try {
                // Surrounding spaces are allowed, so " 42 " gives 42. An empty or non-numeric
                // string throws NumberFormatException, which is rethrown as 90003.
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                throw cannotConvert(v, type, e);
            }
        }
        throw cannotConvert(v, type, null);
    }

    /**
     * 去掉rhino的包装，undefined为null，js字符串为String.<br>
     */
    private static Object unwrap(Object value) {
        Object v = value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;
        if (v instanceof Undefined) {
            return null;
        }
        // Rhino can hold strings as other CharSequence types; turning them into String lets the
        // instanceof String checks in the converters match.
        return v instanceof CharSequence ? v.toString() : v;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw cannotConvert(...) and
     * the compiler sees that branch end.
     */
    private static DataTransformerException cannotConvert(Object value, String type, Throwable cause) {
        return new DataTransformerException(CONVERT_ERROR, "can not convert " + value + " to " + type, cause);
    }
}
