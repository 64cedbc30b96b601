/*
 * Starts outside work in three ways: SOAP calls through Apache Axis, and batch scripts or
 * executables launched with Runtime.exec. invokeNetWebServices builds and sends the SOAP call, and
 * uses getParamType to map type names for .asmx endpoints. invokeAplicate and
 * invokeNetWebServicesAjax are entry points that hand off to it or to ThreadTimeOut. The
 * lower-level methods log errors and rethrow them.
 */
package com.dormetia.pms.platform.platWebServices.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.utils.XMLUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 功能描述: 调用程序
 */
public class InvokeAplicate {
	/**
	 * Type codes 0, 1 and 2 for web service, batch and executable invocation.
	 */
	public static int invokeTpe_WebService = 0;
	public static int invokeType_bat = 1;
	public static int invokeTyp_Exe = 2;

	public static final Logger logger = Logger.getLogger(InvokeAplicate.class);

	/**
	 * Ignores all five arguments and calls getGeoIPContext on a fixed endpoint with no parameters
	 * and a 5000 ms timeout. The call's return value is not kept, so success yields null and any
	 * exception yields an empty string.
	 */
	public static Object invokeAplicate(String url, String method, String pN, String pT, String pV){
		try{
			Object result = null;
			String endpoint = "http://www.webxml.com.cn/WebServices/IpAddressSearchWebService.asmx";
			String[] pName = {};
			String[] pType = {};
			boolean flag = true;
			Object[] pValue = {};
			invokeNetWebServices(endpoint, "getGeoIPContext", pName, pType, pValue, 5000);
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}

	}

	public static Object invokeNetWebServices(String urlPath,
			String methodName, String[] paramName, String[] paramType,
			Object[] paramValue,int timeOut) throws Exception {
		Object object = null;
		try {
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new java.net.URL(urlPath));
			// The endpoint URL itself serves as the operation's namespace.
			call.setOperationName(new javax.xml.namespace.QName(urlPath, methodName));
			call.setTimeout(new Integer(timeOut));

			// .asmx 为 .NET 的 WebService
			if(urlPath.indexOf(".asmx") > 0){
				// Each name needs a matching type at the same index; a shorter paramType array
				// throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < paramName.length; i++) {
					call.addParameter(new javax.xml.namespace.QName(urlPath,
							paramName[i]), getParamType(paramType[i]),
							ParameterMode.IN);
				}
				// Fetches the service description from the endpoint with ?WSDL appended and reads
				// targetNamespace from its root element. With namespace ns and method getX, the
				// SOAPAction becomes ns/getX.
				Document doc = XMLUtils.newDocument(urlPath + "?WSDL");
				Element elem = doc.getDocumentElement();
				String targetNamespace = elem.getAttribute("targetNamespace");
				call.setTargetEndpointAddress(new java.net.URL(urlPath));
				call.setSOAPActionURI(targetNamespace + "/" + methodName);
			}
			call.setUseSOAPAction(true);
			object = call.invoke(paramValue);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return object;
	}

	/**
	 * 在新线程中调用webservices的方法，不等待结果，始终返回 null
	 */
	public static Object invokeNetWebServicesAjax(String urlPath,
			String methodName, String[] paramName, String[] paramType,
			Object[] paramValue,int timeOut) throws Exception {
		new ThreadTimeOut(urlPath,methodName,paramName,paramType,paramValue,timeOut);		
		return null;
	}

	/**
	 * Maps "int" and "bool" to XSD integer and boolean; every other name becomes string. A null
	 * name throws NullPointerException.
	 */
	private static QName getParamType(String dataType) {
		if (dataType.equals("int")) {
			return XMLType.XSD_INTEGER;
		} else if (dataType.equals("bool")) {
			return XMLType.XSD_BOOLEAN;
		} else {
			return XMLType.XSD_STRING;
		}
	}

	public static Object invokeBatAplicate(String batPath, String[] paramValue)
			throws Exception {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			// Runtime.exec splits the command on whitespace, so the doubled space is harmless, but
			// a value that contains spaces turns into several arguments.
			String command = batPath + " ";
			for (int i = 0; i < paramValue.length; i++) {
				command = command + " " + paramValue[i];
			}
			process = runtime.exec(command);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			String storeLine = "";
			// Reads standard output to its end and echoes each line, so the call blocks until the
			// script closes its output; the exit code is not checked.
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return null;
	}

	/**
	 * Starts the program and returns null at once without reading its output or waiting for it to
	 * finish; arguments split on whitespace as in invokeBatAplicate.
	 */
	public static Object invokeExeAplicate(String exePath, String[] paramValue)
			throws Exception {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			String command = exePath;
			for (int i = 0; i < paramValue.length; i++) {
				command = command + " " + paramValue[i];
			}
			process = runtime.exec(command);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return null;
	}
}
