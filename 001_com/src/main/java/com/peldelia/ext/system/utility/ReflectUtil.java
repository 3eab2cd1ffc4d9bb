/*
 * Offers reflection helpers: converting text into primitive, wrapper or String values, loading
 * classes by name, and invoking methods by name. The static tables map primitive names to their
 * classes and primitives to wrappers; cast, loadClass and the argument matching in findMethod all
 * rely on them. invokeMethod picks a method either by exact parameter types or by matching the
 * arguments, then either opens it up or swaps it for a publicly declared equivalent before
 * invoking and rethrowing the method's own exception.
 */
package com.peldelia.ext.system.utility;

import com.peldelia.system.utility.impl.convert.ConvertRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反射工具类：字符串到基本类型的转换、类加载和方法调用。
 */
public class ReflectUtil {

	/**
	 * Keyed by Class.getName() of each primitive, e.g. "int", which Class.forName cannot load.
	 */
	private static final Map<String, Class> PRIMITIVES = new HashMap<String, Class>();

	/**
	 * Primitive to wrapper, e.g. int to Integer, used so primitive targets and parameters can be
	 * checked against boxed values.
	 */
	private static final Map<Class, Class> WRAPPERS = new HashMap<Class, Class>();

	static {
		Class[][] pairs = { { boolean.class, Boolean.class }, { byte.class, Byte.class },
				{ char.class, Character.class }, { short.class, Short.class }, { int.class, Integer.class },
				{ long.class, Long.class }, { float.class, Float.class }, { double.class, Double.class },
				{ void.class, Void.class } };
		for (Class[] pair : pairs) {
			PRIMITIVES.put(pair[0].getName(), pair[0]);
			WRAPPERS.put(pair[0], pair[1]);
		}
	}

	private ReflectUtil() {
	}

	/**
	 * 把字符串转换为指定类型（基本类型、包装类型或String）。
	 * @param value 字符串值，null时返回null（基本类型亦然）
	 * @param clazz 目标类型
	 * @return 转换后的值
	 * @throws ConvertRuntimeException 无法转换时
	 */
	@SuppressWarnings("unchecked")
	public static <V> V cast(String value, Class<V> clazz) {
		if (value == null || clazz == null) {
			return null;
		}
		// A primitive target is swapped for its wrapper, so cast("42", int.class) yields Integer
		// 42 and never a primitive.
		Class type = clazz.isPrimitive() ? WRAPPERS.get(clazz) : clazz;
		// True for String and for its supertypes such as Object or CharSequence; the text is then
		// returned untrimmed.
		if (type.isAssignableFrom(String.class)) {
			return (V) value;
		}
		// Numbers and booleans are parsed from the trimmed text, so " 8080 " gives 8080.
		String text = value.trim();
		try {
			Object result;
			if (type == Boolean.class) {
				if ("true".equalsIgnoreCase(text)) {
					result = Boolean.TRUE;
				} else if ("false".equalsIgnoreCase(text)) {
					result = Boolean.FALSE;
				} else {
					throw new IllegalArgumentException(text);
				}
			} else if (type == Integer.class) {
				// NumberFormatException is an IllegalArgumentException, so "abc" or an
				// out-of-range "300" for Byte ends in the catch below.
				result = Integer.valueOf(text);
			} else if (type == Long.class) {
				result = Long.valueOf(text);
			} else if (type == Short.class) {
				result = Short.valueOf(text);
			} else if (type == Byte.class) {
				result = Byte.valueOf(text);
			} else if (type == Double.class) {
				result = Double.valueOf(text);
			} else if (type == Float.class) {
				result = Float.valueOf(text);
			} else if (type == Character.class) {
				// Checks the untrimmed value, so exactly one character is needed, a space
				// included.
				if (value.length() != 1) {
					throw new IllegalArgumentException(value);
				}
				result = Character.valueOf(value.charAt(0));
			} else {
				// Any other target type, such as Date, is rejected without trying a conversion;
				// this exception is not an IllegalArgumentException, so it passes the catch
				// unchanged.
				throw new ConvertRuntimeException("Cannot convert \"{0}\" to {1}", new Object[] { value, clazz.getName() });
			}
			return (V) result;
		} catch (IllegalArgumentException e) {
			// Wraps the parse failure as the cause and reports the caller's original text and
			// class name.
			throw new ConvertRuntimeException("Cannot convert \"{0}\" to {1}", new Object[] { value, clazz.getName() }, e);
		}
	}

	/**
	 * 用指定的类加载器加载类，基本类型名（如int）直接返回基本类型。
	 * @param loader 类加载器，null时用当前线程的上下文类加载器
	 * @param className 类名（Class.getName()的格式）
	 * @return 类
	 * @throws ClassNotFoundException 找不到类时
	 */
	public static Class loadClass(ClassLoader loader, String className) throws ClassNotFoundException {
		// Primitive names are answered from the table first; other names fall through to
		// Class.forName.
		Class primitive = PRIMITIVES.get(className);
		if (primitive != null) {
			return primitive;
		}
		if (loader == null) {
			loader = Thread.currentThread().getContextClassLoader();
		}
		// initialize is false, so static initializers run only when the class is first used, not
		// on load.
		return Class.forName(className, false, loader);
	}

	/**
	 * 反射调用方法。
	 * @param clazz 方法所在的类
	 * @param methodName 方法名
	 * @param paramTypes 参数类型，null时按方法名和参数查找
	 * @param accessible 是否允许调用非公开方法
	 * @param target 目标对象，静态方法为null
	 * @param args 参数
	 * @return 方法返回值
	 * @throws Exception 方法本身抛出的异常，或找不到方法时的NoSuchMethodException
	 */
	public static Object invokeMethod(Class clazz, String methodName, Class[] paramTypes, boolean accessible,
			Object target, Object[] args) throws Exception {
		// With paramTypes null the first method whose name and argument count and types fit is
		// taken; otherwise the exact signature is looked up.
		Method method = paramTypes == null ? findMethod(clazz, methodName, args, accessible)
				: getMethod(clazz, methodName, paramTypes, accessible);
		// With accessible set, any method found, private ones included, is opened for the call.
		if (accessible && !method.isAccessible()) {
			method.setAccessible(true);
		} else if (!accessible) {
			// Without it, the method is replaced by an equivalent from a public type so invocation
			// on a non-public class does not fail with IllegalAccessException.
			method = publicMethod(clazz, method);
		}
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows what the invoked method threw, e.g. an IllegalStateException from the
			// target, instead of the reflection wrapper.
			Throwable cause = e.getTargetException();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	/**
	 * 非公开类（如Arrays.asList()的列表、匿名类）的公开方法改用声明它的公开类或接口中的同一方法，
	 * 调用时仍执行目标对象的实现；没有这样的类型时直接允许调用该方法。
	 */
	private static Method publicMethod(Class clazz, Method method) {
		// Walks the class and its superclasses; at each level the class itself is tried before its
		// direct interfaces. For the list from Arrays.asList, size is found through AbstractList
		// as AbstractCollection.size, whose declaring class is public; invoking it still runs the
		// list's own size.
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			List<Class> types = new ArrayList<Class>(Arrays.asList(c.getInterfaces()));
			types.add(0, c);
			for (Class type : types) {
				try {
					Method found = type.getMethod(method.getName(), method.getParameterTypes());
					if (Modifier.isPublic(found.getDeclaringClass().getModifiers())) {
						return found;
					}
				} catch (NoSuchMethodException e) {
					// not a member of this type
				}
			}
		}
		// declared by no public type: the caller, who holds the object, may call it
		method.setAccessible(true);
		return method;
	}

	/**
	 * Without accessible only public methods, inherited ones included, are considered and the
	 * lookup's own exception propagates.
	 */
	private static Method getMethod(Class clazz, String methodName, Class[] paramTypes, boolean accessible)
			throws NoSuchMethodException {
		try {
			return clazz.getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			if (!accessible) {
				throw e;
			}
		}
		// With accessible, declared methods of the class and then of each superclass are tried, so
		// a private superclass method is reachable; interfaces are not searched here.
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
				// look in the super class
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName);
	}

	private static Method findMethod(Class clazz, String methodName, Object[] args, boolean accessible)
			throws NoSuchMethodException {
		// A null args array is treated as zero arguments.
		int count = args == null ? 0 : args.length;
		// If several overloads fit, the first one in getMethods order is taken.
		for (Method method : clazz.getMethods()) {
			if (matches(method, methodName, args, count)) {
				return method;
			}
		}
		// Non-public methods are searched only when access was asked for, from the class up
		// through its superclasses.
		if (accessible) {
			for (Class c = clazz; c != null; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (matches(method, methodName, args, count)) {
						return method;
					}
				}
			}
		}
		// The message gives the argument count, e.g. "Foo.run with 2 argument(s)".
		throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + count + " argument(s)");
	}

	private static boolean matches(Method method, String methodName, Object[] args, int count) {
		if (!method.getName().equals(methodName) || method.getParameterTypes().length != count) {
			return false;
		}
		Class[] types = method.getParameterTypes();
		for (int i = 0; i < count; i++) {
			// Compares against the wrapper so a boxed argument matches a primitive parameter:
			// Integer 5 fits an int parameter.
			Class type = types[i].isPrimitive() ? WRAPPERS.get(types[i]) : types[i];
			// A null argument fits any reference parameter but never a primitive one.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
