/*
 * Reads a WSDL document from a URL with Axis XMLUtils and turns the schema elements under its
 * types section into JSON-like array strings. These list operation names, parameter name/type
 * pairs, or a return type. Each public method first makes the URL end in wsdl. Tag names are
 * chosen by whether the URL contains .asmx (types, s:element) or not (wsdl:types, xsd:element).
 * Two private scanners do the parsing and return whatever they collected before any exception,
 * which they swallow.
 */
package com.dormetia.pms.platform.platWebServices.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 功能描述: 动态WebServices
 */
public class DynaSoapDelegate {
	
	//通过URL获取该路径下全部方法名
	public static String getAllMethodNameByUrl(String urlPath){	
		List list=new ArrayList();	
		if(!urlPath.toLowerCase().endsWith("wsdl")){
			urlPath += "?wsdl";
		}
		
		if(urlPath.toLowerCase().indexOf(".asmx") > 0){
			list=DynaSoapDelegate.getAllMethodName(urlPath,"types", "s:element");
		}else{
			list=DynaSoapDelegate.getAllMethodName(urlPath,"wsdl:types", "xsd:element");
		}
		String returnValue="[";
        
        if(list!=null && list.size()>0){
        	for(int i=0;i<list.size();i++){
        		returnValue=returnValue+"\""+list.get(i)+"\",";
        	}
        	// Removes the trailing comma left by the loop; an empty list yields "[]".
        	returnValue=returnValue.substring(0,returnValue.length()-1);
        }
        returnValue=returnValue+"]";
        
        // Also echoes the result to standard output.
        System.out.println(returnValue);
        return returnValue;
	}
	
	// 获得所有方法名
	private static List getAllMethodName(String urlPath , String typeName,String elementName) {		
		List pNameList = new ArrayList();
		Document doc = null;
		try {
			doc = XMLUtils.newDocument(urlPath);
			Element elem = doc.getDocumentElement();
			NodeList list = elem.getElementsByTagName(typeName);
			// Falls back to wsdl:types when the chosen section tag is absent.
			if(list.item(0)==null){
				list=elem.getElementsByTagName("wsdl:types");
			}
			Element portType = (Element) list.item(0);
			NodeList wsdlOperationList = portType.getElementsByTagName(elementName);
			
			int j=0;
			for (int i = 0; i < wsdlOperationList.getLength(); i++) {
				Element wsdlOperation = (Element) wsdlOperationList.item(i);
				// Only elements without a minOccurs attribute are counted, and every second one
				// from the first is kept. For example, with top-level elements add, addResponse,
				// only add is kept.
				if(wsdlOperation.getAttribute("minOccurs").equals("")){
					if(j%2==0){//单数为wsdl 类型描述  双数为其参数描述
						pNameList.add(wsdlOperation.getAttribute("name"));
					}
					j++;
				}
			}
		} catch (Exception ex) {

		}

		return pNameList;
	}


	//获取全部参数信息	通过URL和方法名获取该方法的参数信息
	public static String getMethodInfo(String urlPath,String methodName){	
		List list=new ArrayList();	
		if(!urlPath.toLowerCase().endsWith("wsdl")){
			urlPath += "?wsdl";
		}
		if(urlPath.toLowerCase().indexOf(".asmx") > 0){
			// startIndex strips the type's namespace prefix, so "s:string" with 2 gives "string"
			// and "xsd:int" with 4 gives "int".
			list=DynaSoapDelegate.getMethodInfo(urlPath,methodName,"types", "s:element",2);
		}else{
			list=DynaSoapDelegate.getMethodInfo(urlPath,methodName,"wsdl:types", "xsd:element",4);
		}
		
		String returnValue="[";
        
        if(list!=null && list.size()>0){
        	for(int i=0;i<list.size();i++){
        		String[] tempStrings=(String[])list.get(i);        		
        		returnValue=returnValue+"[\""+tempStrings[0]+"\",\""+tempStrings[1]    		        		
        		+"\"],";
        	}
        	returnValue=returnValue.substring(0,returnValue.length()-1);
        }
        returnValue=returnValue+"]";
        
        System.out.println(returnValue);
        return returnValue;
	}
	
	// 获得方法的返回类型
	public static String getMethodReturnType(String urlPath,String methodName){	
		List list=new ArrayList();
		if(!urlPath.toLowerCase().endsWith("wsdl")){
			urlPath += "?wsdl";
		}
		if(urlPath.toLowerCase().indexOf(".asmx") > 0){
			// The return type is read from the element named methodName plus "Response", taking
			// the type of its first child.
			list=DynaSoapDelegate.getMethodInfo(urlPath,methodName+"Response","types", "s:element",2);
		}else{
			list=DynaSoapDelegate.getMethodInfo(urlPath,methodName+"Response","wsdl:types", "xsd:element",4);
		}
		String returnType="";
		if(list!=null&&list.size()>0){
			returnType=((String[])list.get(0))[1];	  		     
		}
		return returnType;
	}
	
	// 获得方法的参数
	private static List getMethodInfo(String urlPath, String methodName,String typeName , String elementName,int startIndex) {		
		List pList = new ArrayList();
		Document doc = null;
		try {
			doc = XMLUtils.newDocument(urlPath);
			Element elem = doc.getDocumentElement();
			NodeList list = elem.getElementsByTagName(typeName);
			if(list.item(0)==null){
				list=elem.getElementsByTagName("wsdl:types");
			}
			Element portType = (Element) list.item(0);
			NodeList wsdlOperationList = portType.getElementsByTagName(elementName);
			int j=0;
			for (int i = 0; i < wsdlOperationList.getLength(); i++) {
				Element wsdlOperation = (Element) wsdlOperationList.item(i);
				// After the element with the matching name, following elements that carry
				// minOccurs are taken as its parameters. The first element without minOccurs ends
				// the scan. The inner loop reuses i, so the outer loop stops via break.
				if(wsdlOperation.getAttribute("name").equals(methodName)){
					for(i=i+1;i<wsdlOperationList.getLength();i++){
						wsdlOperation = (Element) wsdlOperationList.item(i);
						if(wsdlOperation.getAttribute("minOccurs").equals("")){
							break;
						}						
						pList.add(new String[]{wsdlOperation.getAttribute("name"),wsdlOperation.getAttribute("type").substring(startIndex)});
					}
					break;
				}				
			}
		} catch (Exception ex) {

		}

		return pList;
	}
	
	
	
}
