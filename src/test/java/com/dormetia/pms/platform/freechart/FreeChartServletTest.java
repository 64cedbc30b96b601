/*
 * Drives the chart servlet in two steps. chart posts the chart description (SQL over T_SALES, data
 * source, type, fields and size) and gets back a numeric key. It then GETs the image with that key
 * and decodes it as a PNG of exactly the requested size. pixels counts the pixels of one exact
 * colour, so the tests can compare how much area each series covers.
 */
package com.dormetia.pms.platform.freechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** FreeChartServlet: a POST describing a chart gives its key, a GET ?id=<key> gives the chart as a PNG. */
public class FreeChartServletTest {
	static final String URL = "/servlet/com.dormetia.pms.platform.freechart.FreeChartServlet";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_SALES (REGION VARCHAR(20), YEARNO VARCHAR(4), AMOUNT INT)",
				"INSERT INTO dbo.T_SALES VALUES ('North','2023',30),('South','2023',50),('North','2024',40),('South','2024',10)" });
	}

	static BufferedImage chart(String graphType, String sql, String displayField, int width, int height) throws Exception {
		String key = WebApp.post(URL, "sql", sql, "dataSourceName", "defaultds", "title", "Sales", "graphType", graphType,
				"displayField", displayField, "valueField", "AMOUNT", "width", "" + width, "height", "" + height);
		assertEquals(200, WebApp.status);
		// The key must be all digits. The GET that follows can only succeed after this POST has
		// stored the chart.
		assertTrue(key, key.matches("\\d+"));
		byte[] png = WebApp.bytes("GET", URL + "?id=" + key, null, null);
		assertEquals(200, WebApp.status);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		return image;
	}

	/** Pixels of one colour: the first series (North) is drawn in red, the second (South) in blue. */
	static int pixels(BufferedImage image, int rgb) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
					n++;
		return n;
	}

	/**
	 * Per-region totals: North 30+40=70 and South 50+10=60, ordered with North first.
	 */
	static final String TOTALS = "SELECT REGION, SUM(AMOUNT) AS AMOUNT FROM dbo.T_SALES GROUP BY REGION ORDER BY REGION";

	/** A bar chart of the regions' totals (North 70 over South 60), and one grouped by year (displayField "REGION,YEARNO"). */
	@Test
	public void barChart() throws Exception {
		BufferedImage bars = chart("1", TOTALS, "REGION", 400, 300);
		// North (70) must cover more pixels than South (60), and South must still cover over 1000
		// pixels so both bars are drawn.
		assertTrue(pixels(bars, 0xEF7070) > pixels(bars, 0x7070EF) && pixels(bars, 0x7070EF) > 1000);
		// One row per region and year, with displayField naming two columns, so both series must
		// still appear.
		BufferedImage grouped = chart("1", "SELECT REGION, YEARNO, AMOUNT FROM dbo.T_SALES ORDER BY REGION", "REGION,YEARNO", 420, 300);
		assertTrue(pixels(grouped, 0xEF7070) > 1000 && pixels(grouped, 0x7070EF) > 1000);
	}

	@Test
	public void pieChart() throws Exception {
		BufferedImage pie = chart("0", TOTALS, "REGION", 300, 300);
		// The pie uses other shades than the bars. The North slice (70 of 130) must be larger than
		// South, and South must be visible.
		assertTrue(pixels(pie, 0xFC5959) > pixels(pie, 0x5959FC) && pixels(pie, 0x5959FC) > 1000);
	}
}
