/*
 * Prints rich-text cells into a Word .doc through PrintWordByModel.printCkEditer and reads back
 * the file it writes. start creates the resource and upload directories under the web root, a
 * letter.mht template with {title} and {body} marks and a part boundary, and a small picture file.
 * print() escapes the cell JSON into one JSON string argument and extracts the returned file name.
 * doc() reads resource/<name>.doc as UTF-8.
 */
package com.dormetia.pms.platform.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Printing a rich-text (CKEditor) cell as Word: the cell contents replace their marks in an MHT template under
 * /resource/; pictures become MHT parts; the .doc is written next to it and its name given back.
 */
public class PrintWordByModelTest {
	static final String C = "com.dormetia.pms.platform.print.PrintWordByModel";
	/**
	 * Only has to survive the round trip through Base64 into the MHT part unchanged.
	 */
	static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		new File(WebApp.root, "resource").mkdirs();
		new File(WebApp.root, "upload").mkdirs();
		Files.write(new File(WebApp.root, "resource/letter.mht").toPath(),
				"MIME-Version: 1.0\n<body>{title}<div>{body}</div></body>\n------=_NextPart_000_0076_01C29953.BE473C30\n".getBytes("UTF-8"));
		Files.write(new File(WebApp.root, "upload/seal.png").toPath(), PICTURE);
		WebApp.login("admin", "888888");
	}

	static String print(String cells) throws Exception {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again.
		String answer = WebApp.invoke(C, "printCkEditer", "\"" + cells.replace("\\", "\\\\").replace("\"", "\\\"") + "\"", "\"letter.mht\"");
		// Keeps only the captured value; if the answer has no "value":"…" on one line, it comes
		// back whole.
		return answer.replaceAll(".*\"value\":\"([^\"]*)\".*", "$1");
	}

	static String doc(String name) throws Exception {
		return new String(Files.readAllBytes(new File(WebApp.root, "resource/" + name + ".doc").toPath()), "UTF-8");
	}

	@Test
	public void theCellTextsReplaceTheirMarksInTheWordFile() throws Exception {
		// Each cell is [flag, mark, html]. Only cells flagged "1" are placed, so "ignored" never
		// appears. The name has the 36-character shape of a UUID.
		String name = print("[[\"1\",\"{title}\",\"<h1>Notice</h1>\"],[\"1\",\"{body}\",\"<p>Meet at 9</p>\"],[\"0\",\"{body}\",\"ignored\"]]");
		assertTrue(name, name.matches("[0-9a-f-]{36}"));
		assertEquals("MIME-Version: 1.0\n<body><h1>Notice</h1><div><p>Meet at 9</p></div></body>\n------=_NextPart_000_0076_01C29953.BE473C30\n", doc(name));
	}

	@Test
	public void aPictureInTheCellIsEmbeddedAsAnMhtPart() throws Exception {
		String name = print("[[\"1\",\"{body}\",\"<p><img alt=\\\"\\\" src=\\\"upload/seal.png\\\" style=\\\"height:20px; width:30px\\\" /></p>\"]]");
		String doc = doc(name);
		// The absolute path up to "resource", followed by upload/seal.png, as the printer writes
		// it into the document.
		String file = new File(WebApp.root, "resource").getAbsolutePath().split("resource")[0] + "upload/seal.png";
		// The "=" signs appear as =3D because of quoted-printable encoding. Width 30 and height 20
		// are taken from the img style.
		assertTrue(doc, doc.contains("<div><p><p class=3DMsoNormal ><img width=3D\"30\"  height=3D\"20\"  src=3D" + file + " ></p></p></div>"));
		// The picture part is located by its file URL and holds the MIME Base64 of the exact
		// bytes.
		assertTrue(doc, doc.contains("Content-Location: file:///" + file + "      \n" + Base64.getMimeEncoder().encodeToString(PICTURE)));
	}

	@Test
	public void aMissingTemplateWritesNothing() throws Exception {
		String answer = WebApp.invoke(C, "printCkEditer", "\"[]\"", "\"no-such.mht\"");
		// With no template, the value is empty, and nothing is printed.
		assertEquals("", answer.replaceAll(".*\"value\":\"([^\"]*)\".*", "$1"));
	}
}
