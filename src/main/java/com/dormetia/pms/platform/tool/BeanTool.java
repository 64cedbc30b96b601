/*
 * Reflective helpers that create instances, find and call methods, read and write fields, and turn
 * objects into several text forms and back. Instances come from constructor lookup and can be
 * shared through a cache keyed by class name. Method calls go through a search that maps boxed
 * argument types to primitives and treats null arguments as wildcards. Three serializers walk
 * objects recursively: a script-flavoured JSON that wraps maps in constructor calls, a typed form
 * that tags beans and collections with class names through JSClass.extend, and plain JSON. The
 * parse methods read json-lib values back into Java objects, choosing the target class from a
 * requested type or an "_c" key, and fill beans field by field through the same field setters.
 * Class-path scanning lists the class names in a package from directories and jars.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Bean及其相关的操作工具包（求值、设值、执行、转换为其他格式）
 */
public class BeanTool {

	private static Logger log = Logger.getLogger(BeanTool.class);

	/**
	 * 获取指定类路径的的唯一实例
	 * 
	 * @param classPath
	 *            类路径
	 */
	public static Object getSingleInstance(String classPath) {
		// Shared instances live in Cache.instance under the class name, so this overload and the
		// Class overload below hand back the same object for the same class; a miss builds one
		// through the no-argument path of getInstance and stores it.
		Object instance = null;
		if (Cache.instance.containsKey(classPath)) {
			instance = Cache.instance.get(classPath);
		} else {
			instance = BeanTool.getInstance(classPath);
			Cache.instance.set(classPath, instance);
		}
		return instance;
	}

	/**
	 * 获取指定类的唯一实例
	 * 
	 * @param define
	 *            类定义
	 */
	public static Object getSingleInstance(Class define) {
		// Keyed by Class.getName, which is the same string the classPath overload uses, e.g.
		// "java.util.ArrayList" for ArrayList.class, so both overloads share cache entries.
		String classPath = BeanTool.getName(define);
		Object instance = null;
		if (Cache.instance.containsKey(classPath)) {
			instance = Cache.instance.get(classPath);
		} else {
			instance = BeanTool.getInstance(define);
			Cache.instance.set(classPath, instance);
		}
		return instance;
	}

	/**
	 * Returns null rather than throwing when the class is null.
	 */
	public static String getName(Class define) {
		if (define != null) {
			return define.getName();
		} else {
			return null;
		}
	}

	/**
	 * 得到制定类型的实例
	 * 
	 * @param define
	 *            类定义
	 */
	public static Object getInstance(Class define) {
		return BeanTool.getInstance(define, null);
	}

	/**
	 * 得到制定类型的实例（要求制定类型有无参的构造函数）
	 * 
	 * @param classPath
	 *            类路径
	 */
	public static Object getInstance(String classPath) {
		return BeanTool.getInstance(classPath, null);
	}

	/**
	 * 根据类路径 得到制定类型的实例（要求制定类型有参数类型符合指定类型的构造函数）
	 * 
	 * @param classPath
	 *            类路径
	 * @param par
	 *            构造函数所需的参数
	 */
	public static Object getInstance(String classPath, Object[] par) {
		// Failures to load or construct are printed and logged and end in a null result, so
		// callers must check for null rather than catch exceptions.
		Object o = null;
		if (classPath == null) {
			return null;
		}
		try {
			// Class.forName also runs the class's static initializers the first time it loads the
			// class.
			Class cls = Class.forName(classPath);
			o = BeanTool.getInstance(cls, par);
		} catch (ClassNotFoundException e) {
			System.out.println("参数:" + classPath + "异常:" + e.getMessage());
			log.error("参数:" + classPath + "异常:" + e.getMessage());
		} catch (Exception e) {
			System.out.println("参数:" + classPath + "异常:" + e.getMessage());
		}
		return o;
	}

	/**
	 * Loads the class as the test, so a successful check also initializes it; an Exception other
	 * than ClassNotFoundException is logged and the result stays false.
	 */
	public static boolean isExist(String classPath) {
		boolean exist = false;
		if (classPath != null) {
			try {
				Class.forName(classPath);
				exist = true;
			} catch (ClassNotFoundException e) {
				exist = false;
			} catch (Exception e) {
				log.error("参数:" + classPath + "异常:" + e.getMessage());
			}
		}
		return exist;
	}

	/**
	 * 是否为本程序的类，客户端只能指定这些类
	 */
	public static boolean isProgramClass(String classPath) {
		// Only names starting with one of three fixed package prefixes pass; parse uses this to
		// refuse classes named by an "_c" key outside them.
		return classPath != null && (classPath.startsWith("com.dormetia.") || classPath.startsWith("com.garrafen.") || classPath.startsWith("com.fenmetia."));
	}

	/**
	 * 根据类路径获得制定的类型
	 * 
	 * @param classPath
	 *            类的完整名称
	 */
	public static Class getClassType(String classPath) {
		// Same loading rules as getInstance(String): a null or unknown name gives null after
		// printing and logging.
		Class cls = null;
		if (classPath == null) {
			return null;
		}
		try {
			cls = Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			System.out.println("参数:" + classPath + "异常:" + e.getMessage());
			log.error("参数:" + classPath + "异常:" + e.getMessage());
		} catch (Exception e) {
			System.out.println("参数:" + classPath + "异常:" + e.getMessage());
		}
		return cls;
	}

	/**
	 * 得到指定类型的实例
	 * 
	 * @param define
	 *            类型定义
	 * @param par
	 *            构造函数所需的参数
	 */
	public static Object getInstance(Class define, Object[] par) {
		// With no arguments the declared constructors are scanned and the loop stops at the first
		// one that takes no parameters; with arguments the constructor is looked up by exact
		// parameter types. Any failure is printed, logged at debug level and turned into a null
		// result.
		String classPath = null;
		Object o = null;
		if (define == null) {
			return null;
		}
		try {
			classPath = BeanTool.getName(define);
			Class cls = define;
			Constructor con = null;
			if (par == null) {
				Constructor constructors[] = cls.getDeclaredConstructors();
				for (int i = 0; i < constructors.length; i++) {
					con = constructors[i];
					Class[] parTypes = con.getParameterTypes();
					if (parTypes == null || parTypes.length == 0) {
						break;
					}
				}
			} else {
				// Parameter types come from the runtime class of each argument and only Integer
				// becomes int, so new Object[] { 5, "x" } looks for an (int, String) constructor
				// while a Long argument still needs a Long parameter. A null argument makes
				// getClass throw, which the catch below turns into a null result.
				Class[] parTypes = new Class[par.length];
				for (int i = 0; i < par.length; i++) {
					parTypes[i] = par[i].getClass();
					if (parTypes[i] == Integer.class) {// 日常使用的都是按照对象进行操作的。
						parTypes[i] = int.class;
					}
				}
				// getDeclaredConstructor needs an exact type match, so a constructor taking Object
				// or another supertype is not found for a more specific argument.
				con = cls.getDeclaredConstructor(parTypes);
			}
			if (con != null) {
				// Lets constructors that are not public be called, so classes with hidden
				// constructors can still be built.
				con.setAccessible(true);
				// With par null this is a call with no arguments, since a null array passed as the
				// varargs parameter counts as an empty one.
				o = con.newInstance(par);
			}
		} catch (NoSuchMethodException exp) {
			System.out.println("参数:" + classPath + "异常:" + exp.getMessage());
			log.debug("参数:" + classPath + "异常:" + exp.getMessage());
		} catch (Exception exp) {
			System.out.println("参数:" + classPath + "异常:" + exp.getMessage());
			log.debug("参数:" + classPath + "异常:" + exp.getMessage());
		}
		return o;
	}

	/**
	 * 调用指定类的某一方法
	 * 
	 * @param classPath
	 *            类路径
	 * @param methodName
	 *            方法名称
	 * @param args
	 *            方法调用的参数
	 * @exception Exception
	 */
	public static final Object invokeMethod(String classPath, String methodName, Object[] args) throws Exception {
		// A wrong class name surfaces here as ClassNotFoundException, unlike getInstance, which
		// returns null instead.
		Class c = Class.forName(classPath);
		return BeanTool.invokeMethod(c, methodName, args);
	}

	public static final void invokeAsyncMethod(String classPath, String methodName, Object[] args) throws Exception {
		// The work is handed to AsyncMethodRunable, so no return value reaches the caller.
		AsyncMethodRunable.invoke(classPath, methodName, args);
	}

	/**
	 * 调用指定类的某一方法
	 * 
	 * @param objClass
	 *            方法所属类
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数
	 */
	public static final Object invokeMethod(Class objClass, String methodName, Object[] args) throws Exception {
		return BeanTool.invokeMethod(objClass, methodName, args, null);
	}

	/**
	 * 调用指定对象的某一方法
	 * 
	 * @param obj
	 *            方法所属对象
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数
	 */
	public static final Object invokeMethod(Object obj, String methodName, Object[] args) throws Exception {
		// Resolves against the runtime class of obj, so subclass methods are found; obj must not
		// be null.
		return BeanTool.invokeMethod(obj.getClass(), methodName, args, obj);
	}

	/**
	 * 调用指定对象的某一方法（首先在objClass中根据方法名称和参数的类型来搜索该方法，如果找到，静态方法直接调用，非静态方法用obj对象来调用）
	 * 
	 * @param objClass
	 *            调用的对象的java类型
	 * @param methodName
	 *            调用方法的名称
	 * @param args
	 *            参数的数组
	 * 
	 * @exception Exception
	 *                objClass为空、所请求的方法不存在或执行过程出现异常时抛出。
	 * 
	 */
	public static final Object invokeMethod(Class objClass, String methodName, Object[] args, Object obj)
			throws Exception {
		// Static methods are called without an owner and instance methods on obj; obj may be null
		// only when the found method is static, otherwise Method.invoke throws a
		// NullPointerException, which is logged and rethrown.
		Object ret = null;
		if (objClass != null) {
			Method method = BeanTool.getMethod(objClass, methodName, args);
			if (method != null) {
				ret = BeanTool.invokeMethod(method, args, obj);
				return ret;
			} else {
				// The message lists argument classes as Class.toString prints them, with null for
				// null arguments, and drops the last comma; e.g. run("a", null) on com.x.Job gives
				// "调用了不存在的方法:class com.x.Job.run(class java.lang.String,null)".
				StringBuffer m = new StringBuffer(256);
				m.append("调用了不存在的方法:");
				m.append(objClass);
				m.append(".").append(methodName);
				m.append("(");
				if (args != null && args.length > 0) {
					for (int i = 0; i < args.length; i++) {
						if (args[i] == null) {
							m.append("null,");
						} else {
							m.append(args[i].getClass()).append(",");
						}
					}
					m.setLength(m.length() - 1);
				}
				m.append(")");
				throw new Exception(m.toString());
			}
		} else {
			throw new Exception("调用了不存在的类！");
		}
	}

	/**
	 * 执行method中的方法，非静态方法用obj对象来调用，静态方法不需要对象
	 * 
	 * @param method
	 *            需要调用的方法
	 * @param args
	 *            参数
	 * @param obj
	 *            用来调用该方法的对象
	 * @exception Exception
	 * @return 方法执行的返回值
	 */
	public static final Object invokeMethod(Method method, Object[] args, Object obj) throws Exception {
		if (method == null) {
			throw new Exception("调用了不存在的方法！");
		}
		try {
			// Lets the methods found by the lookups be called even when they are not public.
			method.setAccessible(true);
			int modifier = method.getModifiers();
			Object owner = null;
			// A static method needs a null owner, so any obj passed along is ignored there; for an
			// instance method obj is the receiver.
			if (!Modifier.isStatic(modifier)) {
				owner = obj;
			}
			Object ret = method.invoke(owner, args);

			return ret;
		} catch (Error exp) {
			// Errors raised by the reflective call itself, not by the target, which arrive
			// wrapped, are logged and rethrown unchanged.
			if (method != null) {
				log.error("调用过程出现错误。" + method.toString(), exp);
			} else {
				log.error("调用过程出现错误。错误名称为：" + exp.getMessage(), exp);
			}
			throw exp;
		} catch (InvocationTargetException exp) {
			// Exceptions from inside the called method arrive wrapped in
			// InvocationTargetException; they are unwrapped so callers see the original type, and
			// an Error or other non-Exception throwable is wrapped in a plain Exception because
			// only Exception is declared.
			log.error("调用过程出现异常!" + method.toString(), exp);
			Throwable e = exp.getTargetException();
			if (e instanceof Exception) {
				throw (Exception) exp.getTargetException();
			} else {
				throw new Exception(e);
			}
		} catch (Exception exp) {
			if (method != null) {
				log.error("调用过程出现异常。" + method.toString(), exp);
			} else {
				log.error("调用过程出现异常。错误名称为：" + exp.getMessage(), exp);
			}

			throw exp;
		}
	}

	/**
	 * 根据类型和方法名称搜索获取该方法
	 * 
	 * @param objClass
	 *            调用的对象的type类型
	 * @param methodName
	 *            调用方法的名称
	 * @param args
	 *            参数的数组
	 */
	public static final Method getMethod(Class objClass, String methodName, Object[] args) {
		// Method search in two stages: an exact typed lookup along the class chain, then a
		// name-and-arity scan of the methods declared on objClass. Null class returns null after
		// logging.
		if (objClass == null) {
			log.error("使用了不存在的类！");
			return null;
		}
		// Boxed arguments become primitive types and null arguments stay null, e.g. { 3, null, "a"
		// } becomes { int, null, String }.
		Class[] argTypes = BeanTool.getType(args);
		Method method = null;
		// 首先从objClass中搜索对应的方法
		method = BeanTool.getMethod(objClass, methodName, argTypes);
		// The exact lookup cannot succeed when any argument was null, because no declared
		// parameter type equals null, so such calls always reach this scan.
		if (method == null) {// 如果没有找到则在该类定义的方法中按名称和参数匹配（空参数可匹配任意类型）
			try {
				boolean isMatch = false;
				// Only methods declared on objClass itself are scanned; a parameter must equal the
				// argument type, not merely accept it, and the first method that fits ends the
				// search.
				Method[] methodes = objClass.getDeclaredMethods();// 获取该类定义的方法列表
				for (int i = 0; i < methodes.length; i++) {
					method = methodes[i];
					if (method.getName().equals(methodName)) {
						// isMatch changes only when a name matches, so after the loop it is true
						// only if the break was taken on a full match.
						isMatch = true;
						Class[] types = method.getParameterTypes();
						if (types.length == argTypes.length) {
							for (int j = 0; j < types.length; j++) {
								if (argTypes[j] != null) {
									if (!types[j].equals(argTypes[j])) {
										isMatch = false;
										break;
									}
								}

							}
							if (isMatch) {
								break;
							}
						} else {
							isMatch = false;
						}
					}
				}
				if (!isMatch) {
					method = null;
				}
			} catch (Exception exp) {
				log.error("调用过程出现错误。错误名称为：" + exp.getMessage());
			}
		}
		// Private methods are never returned, even when they match, so the invoke paths cannot
		// reach them by name.
		if (method != null && !Modifier.isPrivate(method.getModifiers())) {
			return method;
		} else {
			return null;
		}
	}

	/**
	 * 获取对象中指定类型的某一方法
	 * 
	 * @param objClass
	 *            对象的类型
	 * @param methodName
	 *            方法名
	 * @param argTypes
	 *            参数的完整类型
	 */
	public static final Method getMethod(Class objClass, String methodName, Class[] argTypes) {
		// Walks from objClass up the superclass chain trying getDeclaredMethod with exact types;
		// every level that fails also asks searchMethod for a public static method of objClass
		// with assignable parameters and returns the first one if any. A null argTypes asks
		// getDeclaredMethod for a method with no parameters but lets searchMethod accept any
		// parameter list. E.g. run(int) declared on Base is found for Sub.class on the second
		// pass, after Sub has no such method and no static match exists.
		Method method = null;
		if (objClass != null) {
			Class parentType = objClass;
			do {
				try {
					method = parentType.getDeclaredMethod(methodName, argTypes);
				} catch (Exception exp) {
					List list = BeanTool.searchMethod(objClass, methodName, argTypes, Modifier.STATIC);
					if (list.size() > 0) {
						method = (Method) list.get(0);
						break;
					} else {
						parentType = parentType.getSuperclass();
					}
				}
			} while (method == null && parentType != null);
		} else {
			log.error("使用了不存在的类！");
		}
		return method;
	}

	/**
	 * 根据名称（方式或参数类型）搜索获取其中满足条件的方法
	 * 
	 * @param objClass
	 *            被搜索的类型
	 * @param methodName
	 *            方法名
	 * @param argTypes
	 *            参数的完整类型
	 * @param modifier
	 *            方式的修饰符
	 */
	public static final List searchMethod(Class objClass, String methodName, Class[] argTypes, int modifier) {
		// getMethods yields public methods, inherited ones included. modifier is a bit mask a
		// method must share at least one bit with: a negative value turns the filter off and 0
		// rejects every method. A null name or null argTypes turns those filters off too; a null
		// entry in argTypes matches any parameter, and other entries must be assignable, so a
		// String argument fits an Object parameter.
		List list = new ArrayList();
		Method method;
		Method[] methods = objClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			if (methodName != null && !method.getName().equals(methodName)) {
				continue;
			}
			if (modifier >= 0 && (method.getModifiers() & modifier) == 0) {
				continue;
			}
			boolean isMatch = true;
			if (argTypes != null) {
				Class[] types = method.getParameterTypes();
				if (types.length == argTypes.length) {
					for (int j = 0; j < types.length; j++) {
						if (argTypes[j] != null) {
							if (!types[j].isAssignableFrom(argTypes[j])) {
								isMatch = false;
								break;
							}
						}
					}
				} else {
					isMatch = false;
				}
			}
			if (isMatch) {
				list.add(method);
			}
		}
		return list;
	}

	/**
	 * 搜索某个类的所有公共静态方法
	 */
	public static final List searchMethod(String classPath) throws Exception {
		// getMethods is used, so inherited public static methods are listed and non-public ones
		// are not.
		Class objClass = Class.forName(classPath);
		List list = new ArrayList();
		Method method;
		Method[] methods = objClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			if ((method.getModifiers() & Modifier.STATIC) == 0) {
				continue;
			}
			list.add(method);
		}
		return list;
	}

	/**
	 * 获得所有方法的列表 <br>
	 * [[name,text,[[argName,argText,type],...]],...]
	 * 
	 * @param methods
	 */
	public static final List getMethodData(List methods) {
		// Each method becomes [name, name, params], each parameter [argN, argN, kind] numbered
		// from 1, where kind is "int" for int or Integer, "bool" for boolean or Boolean and
		// "string" for every other type. E.g. foo(int, Date) gives
		// ["foo","foo",[["arg1","arg1","int"],["arg2","arg2","string"]]].
		List methodsData = new ArrayList();

		Method method;
		Iterator it = methods.iterator();

		int i = 0;
		while (it.hasNext()) {
			List methodData = new ArrayList();
			method = (Method) it.next();

			methodData.add(method.getName());// 名称
			methodData.add(method.getName());// 文本
			List parametersData = new ArrayList();// 参数列表
			Class[] parameterTypes = method.getParameterTypes();
			for (int j = 0; j < parameterTypes.length; j++) {
				List parameterData = new ArrayList();
				String parameterName = "arg" + (j + 1);
				parameterData.add(parameterName);
				parameterData.add(parameterName);

				if (parameterTypes[j].getName().equals("java.lang.Integer")
						|| parameterTypes[j].getName().equals("int")) {
					parameterData.add("int");
				} else if (parameterTypes[j].getName().equals("java.lang.Boolean")
						|| parameterTypes[j].getName().equals("boolean")) {
					parameterData.add("bool");
				} else {
					parameterData.add("string");

				}

				parametersData.add(parameterData);
			}
			methodData.add(parametersData);

			methodsData.add(methodData);
			i++;
		}
		return methodsData;
	}

	/**
	 * 获取参数的类型Class
	 * 
	 * @param args
	 *            参数的数组
	 */
	public static final Class[] getType(Object[] args) {
		// A null array gives no types, so a call without arguments looks up a method with no
		// parameters.
		if (args == null) {// 为空
			return new Class[0];
		}

		int len = args.length;
		Class classType;
		Class[] parameterTypes = new Class[len];
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (args[i] == null) {
					parameterTypes[i] = null;// 设置为空
				} else {
					Class pClassType = args[i].getClass();
					classType = BeanTool.getType(pClassType);
					parameterTypes[i] = classType;
				}
			}
			return parameterTypes;
		} else {
			return parameterTypes;
		}
	}

	/**
	 * 将包装类型转换成原来的类型
	 * 
	 * @param pClassType
	 *            包装类型
	 */
	public static final Class getType(Class pClassType) {
		// Only the eight wrapper classes are mapped to primitives; String, arrays and every other
		// class come back unchanged, and null stays null.
		Class classType;
		if (pClassType == null) {
			classType = null;
		} else if (pClassType.equals(Integer.class)) {
			classType = Integer.TYPE;
		} else if (pClassType.equals(Byte.class)) {
			classType = Byte.TYPE;
		} else if (pClassType.equals(Short.class)) {
			classType = Short.TYPE;
		} else if (pClassType.equals(Float.class)) {
			classType = Float.TYPE;
		} else if (pClassType.equals(Double.class)) {
			classType = Double.TYPE;
		} else if (pClassType.equals(Character.class)) {
			classType = Character.TYPE;
		} else if (pClassType.equals(Long.class)) {
			classType = Long.TYPE;
		} else if (pClassType.equals(Boolean.class)) {
			classType = Boolean.TYPE;
		} else {
			classType = pClassType;
		}
		return classType;
	}

	/**
	 * 确定给定类型是否为封装类
	 * 
	 * @param clz
	 *            给定类型值
	 */
	public static boolean isWrapClass(Class clz) {
		// True for primitives, arrays and any class whose package is exactly java.lang or
		// java.util, so String, Integer, Date, ArrayList and HashMap count and the serializers
		// print them directly instead of walking fields; java.util.concurrent classes do not
		// count, nor do classes with no package information.
		boolean wrap = clz.isPrimitive() || clz.isArray();// 简单类型或者数组
		if (!wrap) {// 如果不是简单类型或数组，则进行包信息验证
			Package pack = clz.getPackage();
			if (pack != null) {
				String packageName = pack.getName();
				wrap = packageName.equals("java.lang") || packageName.equals("java.util");
			}
		}
		return wrap;
	}

	/**
	 * 将给定的对象转换为Json String
	 * 
	 * @param map
	 *            待转换对象
	 */
	public static String toJson(Map map) {
		// Produces a constructor call rather than strict JSON, e.g. a map {a=1, b="x"} becomes new
		// java.util.HashMap({"a":1,"b":"x"}), and an empty map becomes new java.util.HashMap({}).
		StringBuffer sb = new StringBuffer(128);
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append("\"").append(entry.getKey()).append("\"").append(":").append(toJson(entry.getValue()))
					.append(",");
		}
		// Drops the trailing comma left by the last entry; with no entries the buffer is empty and
		// nothing is cut.
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		sb.insert(0, "new java.util.HashMap({");
		sb.append("})");
		return sb.toString();
	}

	/**
	 * 将给定的对象转换为Json String
	 * 
	 * @param obj
	 *            待转换对象
	 */
	public static String toJson(Object obj) {
		// Null returns a Java null, which a caller appending it prints as "null". Objects with
		// their own toJson() use it; others are walked field by field as {name:value,...} with
		// unquoted names.
		if (obj == null) {
			return null;
		} else if (BeanTool.isWrapClass(obj.getClass())) {
			return BeanTool.wrapToJson(obj);
		} else {
			try {
				// A null type array picks the Class[] overload of getMethod, which finds a toJson
				// with no parameters along the superclass chain or any public static toJson; if
				// the call fails the reflective form below is used.
				Method method = BeanTool.getMethod(obj.getClass(), "toJson", null);
				if (method != null) {
					return (String) BeanTool.invokeMethod(method, null, obj);
				}
			} catch (Exception e) {
			}
			StringBuffer sb = new StringBuffer(128);
			sb.append("{");
			Class classType = obj.getClass();
			Class parentType = classType;
			// parentType stays the starting class, so the loop visits the class and each
			// superclass up to Object and stops when getSuperclass returns null.
			do {
				Field[] field = classType.getDeclaredFields();
				for (int index = 0; index < field.length; index++) {
					sb.append(BeanTool.toJson(obj, field[index]));
				}
				classType = classType.getSuperclass();
			} while (classType != null && !classType.equals(parentType));
			// A length above one means at least one field was written; an object with no instance
			// fields stays "{}".
			if (sb.length() > 1) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("}");
			return sb.toString();
		}
	}

	/**
	 * 将给定的封装类型（四个基本类型及其封装类，数组、字符串和日期）转换为Json字符串
	 * 
	 * @param obj
	 *            转换对象
	 */
	private static String wrapToJson(Object obj) {
		// Class equality selects String, StringBuffer and Date; numbers, booleans, Character and
		// other java.lang or java.util types such as a Set are written with their toString value.
		StringBuffer sb = new StringBuffer(128);
		Class classType = obj.getClass();
		if (classType.equals(String.class) || classType.equals(StringBuffer.class)) {
			String str;
			if (classType.equals(StringBuffer.class)) {
				str = ((StringBuffer) obj).toString();
			} else {
				str = (String) obj;
			}
			sb.append("\"");
			sb.append(StringTool.toJson(str));
			sb.append("\"");
		} else if (classType.equals(Date.class)) {
			// Dates become a script call around the DateTool text, Date.parse("..."), which a
			// reader must evaluate rather than parse as JSON.
			sb.append("Date.parse(\"");
			sb.append(DateTool.formatDateTime((Date) obj));
			sb.append("\")");
		} else if (classType.isArray()) {
			sb.append("[");
			int len = Array.getLength(obj);
			for (int index = 0; index < len; index++) {
				sb.append(BeanTool.toJson(Array.get(obj, index))).append(",");
			}
			if (len > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]");
		} else if (obj instanceof List) {
			sb.append("[");
			List array = (List) obj;
			for (int index = 0; index < array.size(); index++) {
				sb.append(BeanTool.toJson(array.get(index))).append(",");
			}
			if (array.size() > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]");
		} else if (obj instanceof Map) {
			sb.append(toJson((Map) obj));
		} else {
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * 将对象的字段转换为Json字符串。（格式：name:value）
	 * 
	 * @param obj
	 *            当前对象
	 * @param field
	 *            当前字段
	 */
	public static String toJson(Object obj, Field field) {
		// Static fields give an empty string and so vanish from the output; a field that cannot be
		// read appends null. Each piece ends with a comma that the caller trims.
		StringBuffer sb = new StringBuffer(128);
		if (!Modifier.isStatic(field.getModifiers())) {
			sb.append(field.getName());
			sb.append(":");
			Object fieldValue = null;
			try {
				field.setAccessible(true);
				fieldValue = field.get(obj);
			} catch (Exception e) {
			}
			if (fieldValue == null) {
				sb.append(fieldValue);
			} else {
				sb.append(BeanTool.toJson(fieldValue));
			}
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * 将给定对象转换成JsonObject字符串
	 * 
	 * @param obj
	 *            给定对象
	 */
	public static String toJsonObject(Object obj) {
		// Unlike toJson this returns the text "null" for null, so the result can always be
		// concatenated. Beans without their own toJsonObject become
		// JSClass.extend({"f":value,...},"com.x.Bean"), field names quoted through the String
		// branch, fields taken from the class and each superclass.
		if (obj == null) {
			return "null";
		} else if (BeanTool.isWrapClass(obj.getClass())) {
			return BeanTool.wrapToJsonObject(obj);
		} else {
			Method method = BeanTool.getMethod(obj.getClass(), "toJsonObject", null);
			if (method != null) {
				try {
					return (String) BeanTool.invokeMethod(method, null, obj);
				} catch (Exception exp) {
					// A failing custom toJsonObject prints its stack trace and the whole object is
					// written as null.
					exp.printStackTrace();
					return "null";
				}
			} else {
				StringBuffer sb = new StringBuffer(128);
				Class classType = null;
				Class parentType = obj.getClass();
				// classType holds the class just visited and parentType the next one; the walk
				// ends when getSuperclass returns null after Object.
				while (parentType != null && (!parentType.equals(classType))) {
					Field[] field = parentType.getDeclaredFields();
					for (int index = 0; index < field.length; index++) {
						if (!Modifier.isStatic(field[index].getModifiers())) {
							sb.append(BeanTool.toJsonObject(field[index].getName()));
							sb.append(":");
							Object fieldValue = null;
							try {
								field[index].setAccessible(true);
								fieldValue = field[index].get(obj);
							} catch (Exception e) {
							}

							sb.append(BeanTool.toJsonObject(fieldValue));
							sb.append(",");
						}
					}

					classType = parentType;
					parentType = classType.getSuperclass();
				}

				// Strips the trailing comma; a bean with no instance fields gives
				// JSClass.extend({},"<class name>").
				if (sb.length() > 0) {
					sb.setLength(sb.length() - 1);
				}
				sb.insert(0, "JSClass.extend({");
				sb.append("}");
				sb.append(",").append(BeanTool.toJsonObject(obj.getClass().getName()));
				sb.append(")");
				return sb.toString();
			}
		}
	}

	/**
	 * 将给定的封装对象转换为JsonObject字符串
	 * 
	 * @param obj
	 *            给定的封装对象
	 */
	private static String wrapToJsonObject(Object obj) {
		// instanceof is used here, so any Date or Calendar subclass takes the date branch, and a
		// Calendar is written through its getTime value.
		if (obj == null) {
			return "null";
		} else {
			Class classType = obj.getClass();
			StringBuffer sb = new StringBuffer(128);

			if (obj instanceof String) {
				sb.append("\"");
				String str = (String) obj;

				sb.append(StringTool.toJson(str));
				sb.append("\"");
			} else if (obj instanceof StringBuffer) {
				sb.append("\"");

				sb.append(StringTool.toJson(((StringBuffer) obj).toString()));
				sb.append("\"");
			} else if (obj instanceof Date) {
				sb.append("Date.parse(\"");
				sb.append(DateTool.formatDateTime((Date) obj));
				sb.append("\")");
			} else if (obj instanceof Calendar) {
				sb.append("Date.parse(\"");
				sb.append(DateTool.formatDateTime(((Calendar) obj).getTime()));
				sb.append("\")");
			} else if (classType.isArray()) {
				sb.append("[");
				int len = Array.getLength(obj);
				if (len > 0) {
					for (int index = 0; index < len; index++) {
						sb.append(BeanTool.toJsonObject(Array.get(obj, index))).append(",");
					}
					sb.setLength(sb.length() - 1);
				}
				sb.append("]");
			} else if (obj instanceof List) {
				// Lists keep their runtime class name as the second argument, e.g. an ArrayList
				// holding 1 and 2 gives JSClass.extend([1,2],"java.util.ArrayList").
				sb.append("JSClass.extend([");
				List array = (List) obj;
				for (int index = 0; index < array.size(); index++) {
					sb.append(BeanTool.toJsonObject(array.get(index))).append(",");
				}
				if (array.size() > 0) {
					sb.setLength(sb.length() - 1);
				}
				sb.append("],");
				sb.append(BeanTool.toJsonObject(classType.getName()));
				sb.append(")");
			} else if (obj instanceof Map) {
				// Every map is tagged java.util.HashMap whatever its real class, and entries with
				// a null key are left out; keys go through toJsonObject, so a String key is
				// quoted.
				Map map = (Map) obj;
				sb.append("JSClass.extend({");
				if (map.size() > 0) {
					Iterator it = map.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						Object key = entry.getKey();
						if (key != null) {// key不能为空
							sb.append(BeanTool.toJsonObject(key)).append(":")
									.append(BeanTool.toJsonObject(entry.getValue())).append(",");
						}
					}
					// Checks the last character instead of counting entries, because skipped null
					// keys can leave no comma to remove, e.g. a map whose only key is null yields
					// JSClass.extend({},"java.util.HashMap").
					if (sb.charAt(sb.length() - 1) == ',') {// 删除最后一个逗号。
						sb.setLength(sb.length() - 1);
					}
				}
				sb.append("},");
				sb.append(BeanTool.toJsonObject("java.util.HashMap"));
				sb.append(")");
			} else {
				sb.append(obj);
			}
			return sb.toString();
		}
	}

	/**
	 * With an array classType the elements are parsed to its component type. Otherwise the element
	 * type is inferred: the class of the first non-null element, widened to Object once another
	 * element has a different class, and Object for an empty array; so [1,"a"] gives Object[]
	 * while two values of one class give an array of that class.
	 */
	public static Object parseArray(JSONArray jsonArray, Class classType) {
		// classType为数组的数组类型
		int len = jsonArray.size();
		Class componentType = null;
		Object[] objArray = new Object[len];
		if (classType != null && classType.getComponentType() != null) {
			componentType = classType.getComponentType();
			for (int i = 0; i < len; i++) {
				Object element = parse(jsonArray.get(i), componentType);
				objArray[i] = element;
			}
		} else {
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					Object element = parse(jsonArray.get(i), classType);
					objArray[i] = element;
					if (element != null && !Object.class.equals(componentType)) {// 元素类型不一致时必须采用Object[]
						// 优先采用第一个有值的数据类型
						if (componentType == null) {
							componentType = element.getClass();
						} else if (!componentType.equals(element.getClass())) {
							componentType = Object.class;
						}
					}
				}
			} else {
				componentType = Object.class;
			}
		}

		// Array.set unboxes when the component type is primitive, so an int[] classType yields a
		// real int array.
		Object array = Array.newInstance(componentType, len);
		for (int i = 0; i < len; i++) {
			Array.set(array, i, objArray[i]);
		}
		return array;
	}

	public static Object parseArray(JSONArray jsonArray) {
		// A null type sends the JSONArray to parseArray, which infers the element type.
		return parse(jsonArray, null);
	}

	/**
	 * 通过json对象来创建相应的Java对象
	 * 
	 * @param json
	 *            Json类型的数据
	 * @param classType
	 *            固定Json对象的出需的Java类型
	 */
	public static Object parse(JSON json, Class classType) {
		// A JSONArray becomes an array when no type or an array type is asked, and an ArrayList
		// when the type is a supertype of ArrayList such as List, Collection or Object. Arrays
		// asked for other types, and JSON values that are neither arrays nor objects, give null.
		if (json == null) {
			return null;
		} else {
			if (json instanceof JSONArray && (classType == null || classType.isArray())) {
				return parseArray((JSONArray) json, classType);
			} else if (json instanceof JSONArray && classType != null && classType.isAssignableFrom(ArrayList.class)) {
				ArrayList list = new ArrayList();
				JSONArray jsonArray = (JSONArray) json;
				int len = jsonArray.size();
				for (int index = 0; index < len; index++) {
					list.add(parse(jsonArray.get(index), (Class) null));
				}
				return list;
			} else if (json instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) json;
				if (jsonObject.isNullObject()) {
					return null;
				} else {
					Object obj = null;
					// 验证数据类型
					String classPath;
					// An "_c" key always decides the class; without it the requested classType
					// does, and with neither the result is a HashMap. An empty "_c" falls back to
					// classType when one was given. E.g. {"_c":"java.util.ArrayList","data":[1,2]}
					// becomes an ArrayList even when Object was requested.
					if (classType != null && (!jsonObject.containsKey("_c"))) {// 如果没有定义_c，则采用固定的类型
						classPath = classType.getName();
					} else {
						if (jsonObject.containsKey("_c")) {
							classPath = jsonObject.getString("_c");
						} else {
							classPath = "java.util.HashMap";
						}
					}

					if (classType != null && StringTool.isEmpty(classPath)) {
						classPath = classType.getName();
					}

					if ("json".equals(classPath)) {// 如果是Json对象，则直接返回。
						obj = jsonObject;
					} else if ("java.util.ArrayList".equals(classPath)) {
						ArrayList list = new ArrayList();
						// The list items are expected under "data" as a JSON array and are parsed
						// without a target type.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						int len = jsonArray.size();
						for (int index = 0; index < len; index++) {
							list.add(parse(jsonArray.get(index), (Class) null));
						}
						obj = list;
					} else if ("java.util.HashMap".equals(classPath)) {
						HashMap map = new HashMap();
						Iterator it = jsonObject.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							// The "_c" key carries type information and is not copied into the
							// map.
							if (!key.equals("_c")) {
								map.put(key, parse(jsonObject.get(key), (Class) null));
							}
						}
						obj = map;
					} else {
						// A class named by "_c" must carry a program package prefix, otherwise the
						// value becomes null; a class given only through classType is not checked.
						if (jsonObject.containsKey("_c") && !isProgramClass(classPath)) {
							return null;
						}
						Class clz;
						if (classType == null) {// 指定类型
							clz = getClassType(classPath);
						} else {
							clz = classType;
						}

						// 验证是否有解析方法
						Method parseMethod = BeanTool.getMethod(clz, "parse", new Class[] { JSONObject.class });
						// A class can take over its own decoding with parse(JSONObject); it is
						// invoked without an owner, as a static method.
						if (parseMethod != null) {
							try {
								return BeanTool.invokeMethod(parseMethod, new Object[] { jsonObject }, null);
							} catch (Exception exp) {
								log.error(exp);
								return null;
							}
						} else {
							Class fieldType = null;
							// Otherwise the object is built by name through the no-argument path
							// and each key except "_c" is written to the field of that name,
							// nested values parsed to the field's declared type. Keys with no
							// matching field are parsed untyped and then dropped because the
							// setter finds no field; if no instance could be built the keys are
							// skipped and null is returned.
							obj = getInstance(classPath);
							Iterator it = jsonObject.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								if (obj != null && !key.equals("_c")) {
									fieldType = BeanTool.getFieldType(obj, key);
									BeanTool.setFieldValue(obj, key, parse(jsonObject.get(key), fieldType));
								}
							}
						}
					}
					return obj;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * 通过json对象来创建相应的Java对象
	 * 
	 * @param json
	 *            Json类型的数据
	 */
	public static Object parse(JSON json) {
		return parse(json, null);
	}

	/**
	 * 将解析的字符串对象还原为对应的对象。
	 * 
	 * @param json
	 *            需要解析的Json对象
	 * @param classType
	 *            请求的类型
	 */
	public static Object parse(Object json, Class classType) {
		// JSONNull and the null JSONObject both map to Java null. With a type, array types go to
		// parseArray, which needs a JSONArray, JSON goes to parse(JSON, Class), and plain values
		// from json-lib such as strings and numbers are returned as they are, without conversion
		// to the requested type.
		if (json instanceof JSONNull || json instanceof JSONObject && ((JSONObject) json).isNullObject()) {
			return null;
		} else {
			if (classType != null) {
				if (classType.isArray()) {
					return parseArray((JSONArray) json, classType);
				} else {
					if (json instanceof JSON) {
						// 从JSON类型数据解析
						return parse((JSON) json, classType);
					} else {
						return json;
					}
				}
			} else {
				if (json instanceof JSONObject) {
					// 从JSON类型数据解析
					return parse((JSON) json, classType);
				} else if (json instanceof JSONArray) {
					return parseArray((JSONArray) json, classType);
				} else if (json instanceof JSONNull) {// 返回空。
					return null;
				} else {
					return json;
				}
			}
		}
	}

	/**
	 * 将JsonObject或JsonArray对象解析为相应的对象
	 * 
	 * @param source
	 *            JsonObject或JsonArray字符串源数据
	 */
	public static Object parse(String source) {
		// Empty text and "null" give null, text starting with [ or { is parsed as an array or
		// object, and anything else becomes the value of a small wrapper object so json-lib parses
		// a bare scalar; if that fails the original text is returned.
		if (StringTool.isEmpty(source) || "null".equals(source)) {
			return null;
		} else if (source.startsWith("[")) {
			return BeanTool.parseArray(JSONArray.fromObject(source));
		} else if (source.startsWith("{")) {
			return BeanTool.parse(JSONObject.fromObject(source));
		} else {
			try {
				// E.g. source 12 gives {_c:'wrap',value:12}, and the value comes back as the
				// number json-lib read; the wrapper itself never goes through parse.
				JSONObject json = JSONObject.fromObject("{_c:'wrap',value:" + source + "}");
				return json.get("value");
			} catch (JSONException exp) {
				return source;
			}
		}
	}

	/**
	 * 将Object对象转换为一种可读性的形式。
	 * 
	 * @param obj
	 *            待转换的对象
	 */
	public static String toString(Object obj) {
		// Lists each field declared on the concrete class only, static ones included, as
		// name(type):value per line. Accessibility is not changed here, so fields this class
		// cannot read, such as private ones, appear with an empty value.
		StringBuffer sb = new StringBuffer(512);
		Field[] field = obj.getClass().getDeclaredFields();
		for (int index = 0; index < field.length; index++) {
			sb.append(field[index].getName());
			sb.append("(");
			sb.append(field[index].getType().getName());
			sb.append("):");
			try {
				sb.append(field[index].get(obj));
			} catch (Exception e) {
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * 将Object对象转换成XML格式
	 * 
	 * @param obj
	 *            待转换的对象
	 */
	public static String toXml(Object obj) {
		// Writes <bean cname="..."> with one <field name="..."> per non-static field declared on
		// the concrete class; superclass fields are not included. Nesting depends on the declared
		// field type: a field typed Object or List prints the value's toString even when it holds
		// a bean, because those types belong to java.lang or java.util.
		StringBuffer sb = new StringBuffer(512);
		sb.append("<bean cname=\"");
		sb.append(obj.getClass().getName());
		sb.append("\">");
		Field[] field = obj.getClass().getDeclaredFields();
		for (int index = 0; index < field.length; index++) {
			if (!Modifier.isStatic(field[index].getModifiers())) {
				sb.append("<field name=\"");
				sb.append(field[index].getName());
				sb.append("\">");
				Object fieldValue = null;
				try {
					field[index].setAccessible(true);
					fieldValue = field[index].get(obj);
				} catch (Exception e) {
				}
				if (fieldValue == null || BeanTool.isWrapClass(field[index].getType())) {
					sb.append(fieldValue);
				} else {
					sb.append(BeanTool.toXml(fieldValue));
				}
				sb.append("</field>");
			}
		}
		sb.append("</bean>");
		return sb.toString();
	}

	/**
	 * Null values, which include missing fields and a null obj, become an empty string.
	 */
	public static String getFieldValueString(Object obj, String name) {
		Object fieldValue = BeanTool.getFieldValue(obj, name);
		if (fieldValue == null) {
			return "";
		} else if (fieldValue instanceof String) {
			return (String) fieldValue;
		} else {
			return fieldValue.toString();
		}
	}

	/**
	 * 获取对象指定变量的类型
	 * 
	 * @param obj
	 *            對象
	 * @param name
	 *            变量名称
	 */
	public static final Class getFieldType(Object obj, String name) {
		// Searches the class and then each superclass for a declared field of that name, so a
		// subclass field hides one of the same name above it; no match anywhere gives null.
		if (obj == null) {
			return null;
		} else {
			Class classType = obj.getClass();
			while (classType != null) {
				try {
					Field field = classType.getDeclaredField(name);
					field.setAccessible(true);
					return field.getType();
				} catch (NoSuchFieldException exp1) {
					classType = classType.getSuperclass();
				} catch (Exception exp) {
					exp.printStackTrace();
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * 获取对象指定变量的值
	 * 
	 * @param obj
	 *            對象
	 * @param name
	 *            变量名称
	 */
	public static final Object getFieldValue(Object obj, String name) {
		// Same search as getFieldType; a missing field and a field holding null both give null, so
		// the two cannot be told apart.
		if (obj == null) {
			return null;
		} else {
			Class classType = obj.getClass();
			while (classType != null) {
				try {
					Field field = classType.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(obj);
				} catch (NoSuchFieldException exp1) {
					classType = classType.getSuperclass();
				} catch (Exception exp) {
					exp.printStackTrace();
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * 根据类型和变量名称搜索对象的静态变量值
	 * 
	 * @param classType
	 *            类型
	 * @param name
	 *            变量名称
	 */
	public static final Object getFieldValue(Class classType, String name) {
		// Looks only at fields declared on classType itself, not inherited ones, and gives null
		// for instance fields, missing fields or any failure.
		if (classType == null || name == null) {
			return null;
		}

		Field field;
		Object value;
		try {
			field = classType.getDeclaredField(name);
			if (!Modifier.isStatic(field.getModifiers())) {
				return null;
			}
			field.setAccessible(true);
			value = field.get(null);
		} catch (Exception e) {
			return null;
		}
		return value;
	}

	/**
	 * 根据类路径和变量名称搜索对象的静态变量值
	 * 
	 * @param classPath
	 *            类路径
	 * @param name
	 *            变量名称
	 */
	public static final Object getFieldValue(String classPath, String name) {
		// An unknown class name resolves to null, which makes the lookup below return null.
		Class classType = getClassType(classPath);
		return BeanTool.getFieldValue(classType, name);
	}

	/**
	 * 设置变量的值
	 * 
	 * @param obj
	 *            对象
	 * @param name
	 *            变量名称
	 * @param value
	 *            变量值
	 */
	public static final void setFieldValue(Object obj, String name, Object value) {
		// The first field of that name found from the runtime class upward receives the value; no
		// match anywhere leaves obj untouched without an error. A value of the wrong type makes
		// Field.set throw, which is printed and ignored. obj must not be null.
		Class classType = obj.getClass();
		Field field = null;
		while (true) {
			try {
				field = classType.getDeclaredField(name);
				field.setAccessible(true);
				field.set(obj, value);
				break;
			} catch (NoSuchFieldException exp1) {
				classType = classType.getSuperclass();
				if (classType != null) {
					continue;
				}
				break;
			} catch (Exception exp) {
				exp.printStackTrace();
				break;
			}
		}
	}

	/**
	 * 获取本包下面（包括jar包）的所有类
	 * 
	 * @param packageName
	 *            以点分割的包名称
	 */
	public static List getClass(String packageName) throws Exception {
		// java.class.path is split on ';'; entries ending in .jar are read as jars and all others
		// as directories. Results from all entries go into one list, sorted case-insensitively,
		// with duplicates kept.
		String classPath = System.getProperty("java.class.path");
		String[] all = classPath.split(";");
		List classes = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			if (all[i].endsWith(".jar")) {// jar文件
				BeanTool.getClassInJar(all[i], packageName, classes);
			} else {// 目录
				BeanTool.getClassInFile(all[i], packageName, classes);
			}
		}
		Collections.sort(classes, String.CASE_INSENSITIVE_ORDER);
		return classes;
	}

	/**
	 * 获取路径下的所有Java类型文件
	 * 
	 * @param path
	 *            文件路径
	 * @param packName
	 *            包的名称
	 * @param list
	 *            列表容器
	 */
	public static void getClassInFile(String path, String packName, List list) throws Exception {
		// The package path is joined with backslashes, e.g. C:\app\classes and package com.x give
		// C:\app\classes\com\x; the File itself comes from BeanFactory with that path as its only
		// argument.
		String filePath = path + "\\" + packName.replace('.', '\\');
		File file = (File) BeanFactory.getClass("File", new String[] { filePath });
		if (file.exists() && file.isDirectory()) {// 找到了当前的目录，并且是文件夹
			File[] classes = file.listFiles();
			boolean isDirectory;
			String className;
			for (int i = 0; i < classes.length; i++) {
				isDirectory = classes[i].isDirectory();
				// Subdirectories recurse with the longer package name, e.g. com.x plus util gives
				// com.x.util. Class files lose the six-character ".class" suffix and '$' becomes
				// '.', so Outer$Inner.class in com.x gives com.x.Outer.Inner.
				className = packName + "." + classes[i].getName();
				if (isDirectory) {// 如果是目录，则递归查询
					BeanTool.getClassInFile(path, className, list);
				} else if (className.endsWith(".class")) {// class类型文件
					className = className.substring(0, className.length() - 6).replace('$', '.');
					list.add(className);
				}
			}
		}
	}

	/**
	 * 获取jar文件下的所有类
	 * 
	 * @param jar
	 *            jar文件的路径
	 * @param packName
	 *            包的名称
	 * @param list
	 *            包含结果的列表容器
	 */
	public static void getClassInJar(String jar, String packName, List list) throws Exception {
		// Entry paths such as com/x/A.class become com.x.A.class before a plain text prefix test,
		// so classes in deeper subpackages are included too. Closing the ZipInputStream in finally
		// also closes the file stream under it.
		FileInputStream fin = (FileInputStream) BeanFactory.getClass("FileInputStream", new String[] { jar });
		ZipInputStream in = new ZipInputStream(fin);
		try {
			ZipEntry ze = null;
			String className;
			while ((ze = in.getNextEntry()) != null) {
				className = ze.getName().replace('/', '.');
				if (className.startsWith(packName) && className.endsWith(".class")) {// 属于当前包下面的所有类
					className = className.substring(0, className.length() - 6).replace('$', '.');
					list.add(className);
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 将给定的对象转换为Json String
	 * 
	 * @param obj
	 *            待转换对象
	 */
	public static String toPureJson(Object obj) {
		// Produces standard JSON with quoted field names and dates as quoted strings; null returns
		// a Java null. A bean's own toPureJson() is used when calling it succeeds, and any
		// failure, including a missing method, falls back to walking the fields of the class and
		// its superclasses.
		if (obj == null) {
			return null;
		} else if (BeanTool.isWrapClass(obj.getClass())) {
			return BeanTool.wrap2PureJson(obj);
		} else {
			try {
				// invokeMethod throws when no such method exists, so the catch block below is the
				// normal path for plain beans.
				return (String) BeanTool.invokeMethod(obj, "toPureJson", null);
			} catch (Exception e) {
				StringBuffer sb = new StringBuffer(128);
				sb.append("{");
				Class<?> classType = obj.getClass();
				Class<?> parentType = classType;
				do {
					Field[] field = classType.getDeclaredFields();
					for (int index = 0; index < field.length; index++) {
						sb.append(toPureJson(obj, field[index]));
					}
					classType = classType.getSuperclass();
				} while (classType != null && !classType.equals(parentType));
				if (sb.length() > 1) {
					sb.setLength(sb.length() - 1);
				}
				sb.append("}");
				return sb.toString();
			}
		}
	}

	/**
	 * E.g. {a=1, b=null} becomes {"a":1,"b":null}, since toPureJson returns null for null and
	 * appending it prints null; an empty map gives {}.
	 */
	public static String map2PureJson(Map map) {
		StringBuffer sb = new StringBuffer(128);
		Iterator<Map.Entry<?, ?>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = it.next();
			sb.append("\"").append(entry.getKey()).append("\"").append(":")
					.append(toPureJson(entry.getValue())).append(",");
		}
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		sb.insert(0, "{");
		sb.append("}");
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static String wrap2PureJson(Object obj)
			throws ArrayIndexOutOfBoundsException, IllegalArgumentException {
		// Like wrapToJson but kept to strict JSON: strings go through str2PureJson, dates become
		// quoted DateTool text and maps become plain objects.
		StringBuffer sb = new StringBuffer(128);
		Class<?> classType = obj.getClass();
		if (classType.equals(String.class) || classType.equals(StringBuffer.class)) {
			String str;
			if (classType.equals(StringBuffer.class)) {
				str = ((StringBuffer) obj).toString();
			} else {
				str = (String) obj;
			}
			sb.append("\"");
			sb.append(str2PureJson(str));
			sb.append("\"");
		} else if (classType.equals(Date.class)) {
			sb.append("\"");
			sb.append(DateTool.formatDateTime((Date) obj));
			sb.append("\"");
		} else if (classType.isArray()) {
			sb.append("[");
			int len = Array.getLength(obj);
			for (int index = 0; index < len; index++) {
				sb.append(toPureJson(Array.get(obj, index))).append(",");
			}
			if (len > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]");
		} else if (obj instanceof List) {
			sb.append("[");
			List<?> array = (List<?>) obj;
			for (int index = 0; index < array.size(); index++) {
				sb.append(toPureJson(array.get(index))).append(",");
			}
			if (array.size() > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]");
		} else if (obj instanceof Map<?, ?>) {
			sb.append(map2PureJson((Map<?, ?>) obj));
		} else {
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * Replacements run in order: backslashes first so the escapes added by later steps are not
	 * escaped again, then a CRLF pair before a lone newline so the pair becomes a single newline
	 * escape instead of leaving a carriage return. Null gives an empty string.
	 */
	private static String str2PureJson(String sstr) {
		if (sstr == null) {
			return "";
		}
		String ostr = StringTool.replace(sstr, "\\", "\\\\\\\\");
		ostr = StringTool.replace(ostr, "\r\n", "\\\\n");
		ostr = StringTool.replace(ostr, "\n", "\\\\n");
		ostr = StringTool.replace(ostr, "\"", "\\\\\"");
		// Rewriting "</" keeps a closing tag sequence out of the text, the usual step for JSON
		// placed inside an HTML script element.
		ostr = StringTool.replace(ostr, "</", "<\\\\/");
		return ostr;
	}

	/**
	 * 将对象的字段转换为Json字符串。（格式："name":value）
	 * 
	 * @param obj
	 *            当前对象
	 * @param field
	 *            当前字段
	 */
	private static String toPureJson(Object obj, Field field) {
		// Like toJson(Object, Field) but the name is quoted, e.g. a field count holding 3 gives
		// "count":3 plus the trailing comma the caller trims; static fields give an empty string.
		StringBuffer sb = new StringBuffer(128);
		if (!Modifier.isStatic(field.getModifiers())) {
			sb.append("\"").append(field.getName()).append("\"");
			sb.append(":");
			Object fieldValue = null;
			try {
				field.setAccessible(true);
				fieldValue = field.get(obj);
			} catch (Exception e) {
			}
			if (fieldValue == null) {
				sb.append(fieldValue);
			} else {
				sb.append(toPureJson(fieldValue));
			}
			sb.append(",");
		}
		return sb.toString();
	}
}
