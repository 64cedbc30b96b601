/*
 * Base for serializable platform objects, giving them a deep copy by serialization round trip,
 * plus reflective field access, method calls and XML output through BeanTool.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.tool.BeanTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * 通用基础类<p>
 * 提供了BaseObject与BaseCollection的公共方法
 */
public class BaseClass implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(BaseClass.class);
	/**
	 * 对象复制<p>
	 * 对象属性值复制<p>
	 *	@return：BaseClass：重新生成的新对象
	 */
	public BaseClass repeat() {
		// Stays null when any step fails, so repeat then returns null instead of throwing.
		Object ser = null; 
		try{ 
			//写入内存对象流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream   oos= new ObjectOutputStream(baos); 
			// Writes the whole reachable object graph; a non-serializable field makes this throw
			// NotSerializableException, which the catch turns into a null result.
			oos.writeObject(this); 
			
			//读取
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			// Reading back creates fresh copies of each serialized object, so the result shares no
			// instances with this one, and transient fields come back as defaults.
			ser = ois.readObject();
		}catch(Exception exp){
			System.out.println("11111111111111111111111111111111111111111");
			log.error(exp.getMessage());
			exp.printStackTrace();
		}

		return (BaseClass)ser; 
	} 

	/**
	 * 获取属性请调用 getXXX<p>
	 * 根据字符串获取属性值<p>
	 * @param name: String <p>
	 *	@return：String
	 */

	public String getFieldValueString(String name)
	{
		Object obj = getFieldValue(name);
		// A missing value yields an empty string rather than null; an Integer 5, for example,
		// becomes "5" through toString.
		if(obj==null){return "";}
		else if(obj instanceof String) return (String)obj;
		else return obj.toString();
	}

	/**
	 * 获取属性请调用 getXXX<p>
	 * 根据字符串，对本类动态取值<p>
	 * @param String name:参数字符串
	 * @return : Object
	 */
	public Object getFieldValue(String name) {
		return BeanTool.getFieldValue(this,name);
	}

	/**
	 * 根据方法名，动态调用本类方法<p>
	 * @param String methodName:方法名
	 * @param Object[] args:参数
	 * @return : Object
	 */
	public final Object invokeMethod(String methodName,Object[] args) throws Exception
	{
		return BeanTool.invokeMethod(this,methodName,args);
	}

	/**
	 * 把当前对象序列化为XML串<p>
	 * @return : String
	 */
	public String toXml()
	{
		return BeanTool.toXml(this);
	}

}
