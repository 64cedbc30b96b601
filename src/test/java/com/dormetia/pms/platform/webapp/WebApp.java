package com.dormetia.pms.platform.webapp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application from src/main/webapp in an embedded Jetty, and a browser-like client with cookies.
 * Each test JVM runs on its own copy of the web application (target/webapps/<n>) whose jdbc.properties names an
 * in-memory H2 database built from the same schema file.
 */
public class WebApp {
	private static Server server;
	private static WebAppContext context;
	public static int port;
	public static int status;
	/** The web application root of this JVM. */
	public static File root;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		server = new Server(0);
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		prepare();
		context = new WebAppContext(root.getPath(), "/pms");
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Makes this JVM's copy of the web application (once) and returns its root, so that a test may change the copy's
	 * settings (WEB-INF/*.properties) or add idempotent seed rows to its WEB-INF/db/schema.sql before start().
	 */
	public static synchronized File prepare() throws Exception {
		if (root == null)
			root = copyWebApp();
		return root;
	}

	/** Sets a Global setting (WEB-INF/globalconfig.properties) in this JVM's copy; before start(), which reads them once. */
	public static void config(String key, String value) throws Exception {
		Files.write(new File(prepare(), "WEB-INF/globalconfig.properties").toPath(),
				("\n" + key + "=" + value + "\n").getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
	}

	/** Adds statements (idempotent: they run on every new connection) to this JVM's copy of the schema; before start(). */
	public static void seed(String sql) throws Exception {
		Files.write(new File(prepare(), "WEB-INF/db/schema.sql").toPath(), ("\n" + sql + "\n").getBytes("UTF-8"),
				java.nio.file.StandardOpenOption.APPEND);
	}

	/**
	 * Points the settings file (under WEB-INF) of this JVM's copy at this server's port in place of 8080; after start(),
	 * for settings the code reads on first use (e.g. weChat.properties).
	 */
	public static void portIn(String file) throws Exception {
		Path p = new File(prepare(), "WEB-INF/" + file).toPath();
		Files.write(p, new String(Files.readAllBytes(p), "ISO-8859-1").replace("localhost:8080", "localhost:" + port).getBytes("ISO-8859-1"));
	}

	/** Ends this browser's session on the server, as a session time-out does (the session listeners run). */
	public static void endSession() throws Exception {
		Iterator i = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().iterator();
		while (i.hasNext()) {
			java.net.HttpCookie cookie = (java.net.HttpCookie) i.next();
			if ("JSESSIONID".equals(cookie.getName()))
				context.getSessionHandler().getSession(
						context.getSessionHandler().getSessionIdManager().getId(cookie.getValue())).invalidate();
		}
	}

	private static File copyWebApp() throws Exception {
		final Path from = Paths.get("src/main/webapp");
		final Path to = Files.createTempDirectory(Files.createDirectories(Paths.get("target/webapps")), "pms");
		for (Iterator i = Files.walk(from).iterator(); i.hasNext();) {
			Path p = (Path) i.next();
			Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path jdbc = to.resolve("WEB-INF/jdbc.properties");
		String schema = to.resolve("WEB-INF/db/schema.sql").toAbsolutePath().toString().replace('\\', '/');
		String text = new String(Files.readAllBytes(jdbc), "ISO-8859-1").replaceAll("jdbc:h2:file:[^;]*",
				"jdbc:h2:mem:pms;DB_CLOSE_DELAY=-1").replace("src/main/webapp/WEB-INF/db/schema.sql", schema);
		Files.write(jdbc, text.getBytes("ISO-8859-1"));
		return to.toFile();
	}

	/** Forgets the session cookie: the next request comes from a new browser. */
	public static void newBrowser() {
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public static String get(String path) throws Exception {
		return request("GET", path, null, null);
	}

	/** POSTs name/value pairs as a form. */
	public static String post(String path, String... nameValues) throws Exception {
		StringBuffer body = new StringBuffer();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return request("POST", path, body.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded");
	}

	/** Calls a public static method through the Invoke servlet, as the page scripts do; the arguments are JSON texts. */
	public static String invoke(String className, String method, String... jsonArgs) throws Exception {
		String[] nv = new String[4 + jsonArgs.length * 2];
		nv[0] = "_c";
		nv[1] = className;
		nv[2] = "_m";
		nv[3] = method;
		for (int i = 0; i < jsonArgs.length; i++) {
			nv[4 + i * 2] = "_p" + i;
			nv[5 + i * 2] = jsonArgs[i];
		}
		return post("/servlet/com.dormetia.pms.platform.serviceBreak.Invoke", nv);
	}

	public static String login(String code, String password) throws Exception {
		return invoke("com.dormetia.pms.platform.organize.User", "login", "\"" + code + "\"", "\"" + password + "\"");
	}

	public static byte[] bytes(String method, String path, byte[] body, String contentType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/pms" + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Accept-Charset", "utf-8"); // the container's error pages in UTF-8, their messages readable
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			if (contentType.startsWith("text/xml"))
				c.setRequestProperty("SOAPAction", "\"\"");
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		status = c.getResponseCode();
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			in.close();
		}
		return b.toByteArray();
	}

	/** POSTs a SOAP 1.1 (rpc/encoded) call of method with the given argument elements to a service at path. */
	public static String soap(String path, String method, String args) throws Exception {
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><m:"
				+ method + " xmlns:m=\"urn:test\">" + args + "</m:" + method + "></soapenv:Body></soapenv:Envelope>";
		return request("POST", path, env.getBytes("UTF-8"), "text/xml; charset=utf-8");
	}

	public static String request(String method, String path, byte[] body, String contentType) throws Exception {
		return new String(bytes(method, path, body, contentType), "UTF-8");
	}

	/** POSTs one file as multipart/form-data (field name, file name, content), as a browser upload control does. */
	public static String upload(String path, String field, String fileName, byte[] content) throws Exception {
		String boundary = "----pmsTestBoundary" + System.nanoTime();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		b.write(content);
		b.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return request("POST", path, b.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}
}
