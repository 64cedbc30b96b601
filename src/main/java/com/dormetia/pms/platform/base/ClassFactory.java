/*
 * Maps configured keys to implementation class names, read once in a static block from the
 * .properties files in WEB-INF/classfactory under Global.getPath(). Each key is prefixed with its
 * file name minus the properties suffix. getInstance or getSingleInstance look up that combined
 * key and hand the class name to BeanTool.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 类工厂，由此取得所有的类<p>
 * 类工厂是为了面向接口编写代码，通过配置文件获取各个接口的实现类。<p>
 */
public class ClassFactory
{
	//类的列表
	private static HashMap classMap;

	//初始化
	static{
		init();
	}

	/**
	 * 初始化<p>
	 */
	private static void init(){
		classMap=new HashMap();

		String filePath=Global.getPath()+"/WEB-INF/classfactory";
		//获取配置文件所在的目录
		File configDir=(File)BeanFactory.getClass("File", new String[]{filePath});
		// 得到目录下属的配置文件。
		File[] configs = configDir.listFiles();
		//每一个配置文件的名字。
		String proptertiesName;
		//每一个配置文件的产品名称，去掉后缀但保留末尾的点
		String productName;
		Properties propertiesFile;
		Iterator iterator;
		Map.Entry entry;
		String key,value;
		// The directory must exist, since File.listFiles gives null for a missing directory and
		// configs.length would then throw during class initialization.
		for(int i = 0; i < configs.length; i++) {
			proptertiesName = configs[i].getName();
			if (!proptertiesName.endsWith(".properties")) {
				continue;
			}
			// Cutting ten characters keeps the dot, so orders.properties yields "orders." and a
			// key Dao is stored as orders.Dao.
			productName = proptertiesName.substring(0, proptertiesName.length()-10);
			propertiesFile = Global.loadProperties("classfactory/"+proptertiesName);
			iterator =  propertiesFile.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (java.util.Map.Entry)iterator.next();
				key = (String)entry.getKey();
				value = (String)entry.getValue();
				if(!StringTool.isEmpty(key)){
					// Blank keys are skipped; if two files produce the same combined key, the one
					// read later wins, and listFiles gives no fixed order.
					classMap.put(productName+key, value);
				}
			}
		}
	}

	
	/**
	 * 通过配置文件中指定的类名生成并返回对象<p>
	 * @param className：类名<p>
	 * @return Object 类的对象<p>
	 * @throws ClassNotFoundException 
	 */
	public static Object getInstance(String className) throws ClassNotFoundException {
		// Unknown keys fail here with a ClassNotFoundException carrying the key, before BeanTool
		// is called.
		if (!classMap.containsKey(className)) {
			throw new ClassNotFoundException("未找到类路径："+className);
		}
		return BeanTool.getInstance((String) classMap.get(className));
	}
	
	/**
	 * 通过配置文件中指定的类名生成并返回对象<p>
	 * @param className：类名<p>
	 * @return Object 类的对象<p>
	 * @throws ClassNotFoundException 
	 */
	public static Object getSingleInstance(String className) throws ClassNotFoundException {
		if (!classMap.containsKey(className)) {
			throw new ClassNotFoundException("未找到类路径："+className);
		}
		return BeanTool.getSingleInstance((String) classMap.get(className));
	}

}
