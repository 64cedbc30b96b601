/*
 * Exercises the mis SOAP service from three sides: a raw SOAP call with a WSDL fetch,
 * InvokeAplicate.invokeNetWebServices as an outbound client pointed back at the same service, and
 * DynaSoapDelegate reading methods, parameters and return types from WSDL files. start writes two
 * WSDL documents under the web root's ws directory, so the application serves them at /pms/ws/.
 * One uses the wsdl and xsd prefixes, and the other uses the s prefix with a target namespace.
 * Both must parse the same way. Login comes after the files are written.
 */
package com.dormetia.pms.platform.platWebServices.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** The mis SOAP service served by AxisServlet, the outbound SOAP client, and the WSDL reading of the interface designer. */
public class MisImplTest {
	/**
	 * The class the interface designer calls through invoke to read a WSDL.
	 */
	static final String D = "com.dormetia.pms.platform.platWebServices.service.DynaSoapDelegate";
	/**
	 * Set in start from the running port; the outbound client calls this address.
	 */
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		url = "http://localhost:" + WebApp.port + "/pms/services/mis";
		// two published WSDLs as the designer meets them: an XFire (Java) service and a .NET one
		File ws = new File(WebApp.root, "ws");
		ws.mkdirs();
		// addOrder takes in0 of type string and in1 of type int and returns out of type boolean;
		// ping has no parameters.
		Files.write(new File(ws, "Orders.wsdl").toPath(), ("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<wsdl:types><xsd:schema><xsd:element name=\"addOrder\"><xsd:complexType><xsd:sequence>"
				+ "<xsd:element maxOccurs=\"1\" minOccurs=\"1\" name=\"in0\" type=\"xsd:string\"/><xsd:element maxOccurs=\"1\" minOccurs=\"1\" name=\"in1\" type=\"xsd:int\"/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element><xsd:element name=\"addOrderResponse\"><xsd:complexType><xsd:sequence>"
				+ "<xsd:element maxOccurs=\"1\" minOccurs=\"1\" name=\"out\" type=\"xsd:boolean\"/></xsd:sequence></xsd:complexType></xsd:element>"
				+ "<xsd:element name=\"ping\"><xsd:complexType/></xsd:element><xsd:element name=\"pingResponse\"><xsd:complexType/></xsd:element>"
				+ "</xsd:schema></wsdl:types></wsdl:definitions>").getBytes("UTF-8"));
		// Uses the s prefix for the schema, and its one parameter, ip, is optional (minOccurs 0).
		Files.write(new File(ws, "Ip.asmx").toPath(), ("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:s=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://x/\">"
				+ "<wsdl:types><s:schema><s:element name=\"getGeoIPContext\"><s:complexType><s:sequence><s:element minOccurs=\"0\" maxOccurs=\"1\" name=\"ip\" type=\"s:string\"/>"
				+ "</s:sequence></s:complexType></s:element><s:element name=\"getGeoIPContextResponse\"><s:complexType/></s:element>"
				+ "</s:schema></wsdl:types></wsdl:definitions>").getBytes("UTF-8"));
		WebApp.login("admin", "888888");
	}

	@Test
	public void misAnswersSoapCallsAndPublishesItsWsdl() throws Exception {
		// The parameters are typed xsd:int, so add answers 5 for 2 and 3.
		String answer = WebApp.soap("/services/mis", "add", "<a xsi:type=\"xsd:int\">2</a><b xsi:type=\"xsd:int\">3</b>");
		assertTrue(answer, answer.contains("<addReturn xsi:type=\"xsd:int\">5</addReturn>"));
		String wsdl = WebApp.get("/services/mis?wsdl");
		assertTrue(wsdl, wsdl.contains("name=\"interfaceCallBack\"") && wsdl.contains("name=\"helloWord\""));
	}

	@Test
	public void invokeNetWebServicesCallsTheLocalService() throws Exception {
		// The service answers 42 for orgNum 21, returned as an Integer.
		assertEquals(Integer.valueOf(42), InvokeAplicate.invokeNetWebServices(url, "addResult", new String[] { "orgNum" }, new String[] { "int" },
				new Object[] { Integer.valueOf(21) }, 5000));
		// helloWord returns the message it was given.
		assertEquals("hello", InvokeAplicate.invokeNetWebServices(url, "helloWord", new String[] { "message" }, new String[] { "string" },
				new Object[] { "hello" }, 5000));
	}

	@Test
	public void theDesignerReadsMethodsAndParametersFromTheWsdl() throws Exception {
		String orders = "\"http://localhost:" + WebApp.port + "/pms/ws/Orders.wsdl\"";
		// Method names follow the order of the schema elements, and the *Response elements are not
		// listed as methods.
		assertTrue(WebApp.invoke(D, "getAllMethodNameByUrl", orders).contains("\"value\":\"[\\\"addOrder\\\",\\\"ping\\\"]\""));
		// Parameters come as [name, type] pairs with the xsd prefix removed.
		assertTrue(WebApp.invoke(D, "getMethodInfo", orders, "\"addOrder\"").contains("[[\\\"in0\\\",\\\"string\\\"],[\\\"in1\\\",\\\"int\\\"]]"));
		// The return type is read from the out element of addOrderResponse.
		assertTrue(WebApp.invoke(D, "getMethodReturnType", orders, "\"addOrder\"").contains("\"value\":\"boolean\""));
		String asmx = "\"http://localhost:" + WebApp.port + "/pms/ws/Ip.asmx\"";
		assertTrue(WebApp.invoke(D, "getAllMethodNameByUrl", asmx).contains("\"value\":\"[\\\"getGeoIPContext\\\"]\""));
		// The s prefix is stripped the same way, so ip comes back as string.
		assertTrue(WebApp.invoke(D, "getMethodInfo", asmx, "\"getGeoIPContext\"").contains("[[\\\"ip\\\",\\\"string\\\"]]"));
	}
}
