package com.dormetia.pms.platform.form.service.word;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Word/WPS export: the page sends a template under the web root and the cell data; the template is copied to
 * /resource/ and filled through jacob (here the COM stand-in, so the copy keeps the template's bytes).
 */
public class EnvWordTest {
	static final String C = "com.dormetia.pms.platform.form.service.word.EnvWord";
	static final byte[] TEMPLATE = "template [name] [table1]".getBytes();
	/** A text field, a table of two columns and four values, a picture field. */
	static final String DATA = "\"[[\\\"1\\\",\\\"[name]\\\",\\\"Li\\\"],[\\\"2\\\",\\\"[table1]\\\",\\\"2\\\",\\\"2\\\",[\\\"a\\\",\\\"b\\\",\\\"c\\\",\\\"d\\\"]],[\\\"3\\\",\\\"[image1]\\\",\\\"/upload/a.jpg\\\"]]\"";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		new File(WebApp.root, "templates").mkdirs();
		Files.write(new File(WebApp.root, "templates/report.doc").toPath(), TEMPLATE);
		WebApp.login("admin", "888888");
	}

	/** The export's answer: the name of the written file, which holds the template's bytes. */
	static String written(String answer) throws Exception {
		assertTrue(answer, answer.contains("\"success\":true"));
		String name = answer.replaceAll(".*\"value\":\"([^\"]*)\".*", "$1");
		assertArrayEquals(TEMPLATE, Files.readAllBytes(new File(WebApp.root, name).toPath()));
		return name;
	}

	static String wps(String name) throws Exception {
		return written(WebApp.invoke(C, "exportWPS", "\"/templates/report.doc\"", name, DATA));
	}

	@Test
	public void aWordReportIsWrittenUnderResourceFromTheTemplate() throws Exception {
		String name = written(WebApp.invoke(C, "exportEnvMonitReport", "\"/templates/report.doc\"", DATA));
		assertTrue(name, name.matches("/resource/\\w{32}\\.doc"));
	}

	@Test
	public void aWpsReportTakesTheGivenNameOrAGeneratedOne() throws Exception {
		assertTrue(wps("\"monthly\"").matches("/resource/monthly\\d{4}(-\\d+){6}\\.wps"));
		assertTrue(wps("null").matches("/resource/\\w{32}\\d{4}(-\\d+){6}\\.wps"));
	}

	@Test
	public void aTemplateOutsideTheWebRootIsRefused() throws Exception {
		String answer = WebApp.invoke(C, "exportEnvMonitReport", "\"/../outside.doc\"", DATA);
		assertTrue(answer, answer.contains("\"success\":false") && answer.contains("Path is outside"));
	}
}
